package net.minecraft.network;

/** Host stand-in for the game's play-phase buffer that also carries registry access. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
