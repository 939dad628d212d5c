/*
 * Defines the just guard request packet, which carries nothing but its type id. The private
 * constructor keeps INSTANCE as the only value.
 */
package com.dorvitro.network

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/**
 * Just guard request.
 * Unit payload.
 */
class JustGuardPayload private constructor() : CustomPacketPayload {

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        /**
         * withDefaultNamespace places this id under the minecraft namespace, not dorvitro.
         */
        val ID: Identifier = Identifier.withDefaultNamespace("dorvitro_guard")
        val TYPE = CustomPacketPayload.Type<JustGuardPayload>(ID)
        val INSTANCE = JustGuardPayload()

        val CODEC: StreamCodec<FriendlyByteBuf, JustGuardPayload> =
            StreamCodec.unit(INSTANCE)
    }
}
