package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Host stand-in for the game's sound events. */
public final class SoundEvents {
    public static final SoundEvent PLAYER_ATTACK_SWEEP = of("entity.player.attack.sweep");
    public static final SoundEvent PLAYER_ATTACK_CRIT = of("entity.player.attack.crit");
    public static final SoundEvent PLAYER_ATTACK_STRONG = of("entity.player.attack.strong");
    public static final SoundEvent PLAYER_ATTACK_WEAK = of("entity.player.attack.weak");
    public static final SoundEvent ANVIL_PLACE = of("block.anvil.place");
    public static final SoundEvent SHIELD_BLOCK = of("item.shield.block");
    public static final SoundEvent ZOMBIE_ATTACK_IRON_DOOR = of("entity.zombie.attack_iron_door");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = of("entity.firework_rocket.blast");
    public static final SoundEvent ITEM_BREAK = of("entity.item.break");

    private static SoundEvent of(String path) { return new SoundEvent(Identifier.withDefaultNamespace(path)); }

    private SoundEvents() {
    }
}
