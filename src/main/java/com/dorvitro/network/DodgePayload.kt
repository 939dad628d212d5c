/*
 * Defines the dodge request packet, whose wire form, set by CODEC, is a single integer dodge type.
 */
package com.dorvitro.network

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/**
 * Dodge request.
 * Payload contains the dodge type as an int.
 */
class DodgePayload(val dodgeType: Int) : CustomPacketPayload {

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        val ID: Identifier = Identifier.withDefaultNamespace("dorvitro_dodge")
        val TYPE = CustomPacketPayload.Type<DodgePayload>(ID)

        /**
         * Writes a fixed four-byte int and reads it back with no range check, so any value sent
         * reaches dodgeType unchanged.
         */
        val CODEC: StreamCodec<FriendlyByteBuf, DodgePayload> = StreamCodec.of(
            { buf, p -> buf.writeInt(p.dodgeType) },
            { buf -> DodgePayload(buf.readInt()) }
        )
    }
}
