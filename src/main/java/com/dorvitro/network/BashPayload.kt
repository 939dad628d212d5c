/*
 * Defines the bash request packet, whose only content is its type id. The private constructor
 * makes INSTANCE the single value that is sent and received.
 */
package com.dorvitro.network

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/**
 * Bash request.
 * Unit payload, carries no data.
 */
class BashPayload private constructor() : CustomPacketPayload {

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        val ID: Identifier = Identifier.withDefaultNamespace("dorvitro_bash")
        val TYPE = CustomPacketPayload.Type<BashPayload>(ID)
        val INSTANCE = BashPayload()

        /**
         * Writes no bytes. Decoding returns INSTANCE rather than building a new object.
         */
        val CODEC: StreamCodec<FriendlyByteBuf, BashPayload> =
            StreamCodec.unit(INSTANCE)
    }
}
