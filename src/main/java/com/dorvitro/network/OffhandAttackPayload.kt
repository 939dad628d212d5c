/*
 * Defines the offhand attack packet, which names its target by entity id. CODEC sends that id as
 * one four-byte int, and because this is a data class, two payloads are equal when their ids
 * match.
 */
package com.dorvitro.network

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/**
 * Offhand attack on the entity with the given id.
 */
data class OffhandAttackPayload(val entityId: Int) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<OffhandAttackPayload>(
            Identifier.fromNamespaceAndPath("dorvitro", "offhand_attack")
        )

        val CODEC: StreamCodec<FriendlyByteBuf, OffhandAttackPayload> =
            StreamCodec.of(
                { buf, obj -> buf.writeInt(obj.entityId) },
                { buf -> OffhandAttackPayload(buf.readInt()) }
            )

        /**
         * A prebuilt payload with entity id 0, separate from the instances that decoding creates.
         */
        val INSTANCE = OffhandAttackPayload(0)
    }
}
