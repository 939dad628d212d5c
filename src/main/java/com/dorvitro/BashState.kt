/*
 * Pairs an end time with a concurrent set of hit UUIDs.
 */
package com.dorvitro

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class BashState(
    val endTime: Long,
    val hitEntities: MutableSet<UUID> = ConcurrentHashMap.newKeySet()
)
