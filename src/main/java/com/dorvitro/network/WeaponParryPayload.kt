/*
 * Defines the weapon parry packet, which carries one entity id. Unlike the other payloads, its
 * codec needs a RegistryFriendlyByteBuf, a buffer that also carries registry access.
 */
package com.dorvitro.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/**
 * Weapon parry request carrying an entity id.
 */
data class WeaponParryPayload(
    val entityId: Int,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<WeaponParryPayload> = TYPE

    companion object {
        val ID: Identifier = Identifier.fromNamespaceAndPath("dorvitro", "weapon_parry")
        val TYPE: CustomPacketPayload.Type<WeaponParryPayload> = CustomPacketPayload.Type(ID)

        /**
         * CustomPacketPayload.codec takes its encoder as (payload, buffer), the reverse of the
         * (buffer, payload) order that StreamCodec.of uses in the other payloads.
         */
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, WeaponParryPayload> =
            CustomPacketPayload.codec(
                { p, buf -> buf.writeInt(p.entityId) },
                { buf -> WeaponParryPayload(buf.readInt()) },
            )
    }
}
