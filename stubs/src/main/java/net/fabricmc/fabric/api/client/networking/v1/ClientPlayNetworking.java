package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Stand-in for Fabric API's client play networking: sends a payload over the client's connection. */
public final class ClientPlayNetworking {
    public static void send(CustomPacketPayload payload) { Minecraft.getInstance().getConnection().send(payload); }

    private ClientPlayNetworking() {
    }
}
