package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/** Host stand-in for the game's item: its tags, use animation, durability, weapon flag and default components. */
public class Item {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");

    private final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    public Map<DataComponentType<?>, Object> components() { return properties.components; }

    public boolean is(TagKey<Item> tag) { return properties.tags.contains(tag); }

    public ItemUseAnimation getUseAnimation() { return properties.useAnimation; }

    public int getMaxDamage() { return properties.maxDamage; }

    public boolean isWeapon() { return properties.weapon; }

    /** Extra damage some weapons deal on top of the attack; none of the stand-in's items have any. */
    public float getAttackDamageBonus(Entity target, float damage, DamageSource source) { return 0.0f; }

    /** Items with a use animation (shield, food, trident) start being used; others do nothing. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (getUseAnimation() == ItemUseAnimation.NONE) return InteractionResult.PASS;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    public static class Properties {
        private Set<TagKey<Item>> tags = Set.of();
        private ItemUseAnimation useAnimation = ItemUseAnimation.NONE;
        private int maxDamage;
        private boolean weapon;
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        @SafeVarargs
        public final Properties tags(TagKey<Item>... tags) {
            // Tags are fixed when the item is built in this stub, unlike the game, where item tags
            // come from data packs.
            this.tags = Set.of(tags);
            return this;
        }

        public Properties useAnimation(ItemUseAnimation useAnimation) {
            this.useAnimation = useAnimation;
            return this;
        }

        public Properties durability(int maxDamage) {
            // Only the maximum is stored in this stub, unlike the game, whose durability setting
            // also limits the stack size to 1 and starts the item's damage at 0.
            this.maxDamage = maxDamage;
            return this;
        }

        /** A weapon with its main-hand damage and speed bonuses over the player's base values. */
        public Properties weapon(double damage, double speed) {
            weapon = true;
            components.put(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                    new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE,
                            new AttributeModifier(BASE_ATTACK_DAMAGE_ID, damage, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND),
                    new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED,
                            new AttributeModifier(BASE_ATTACK_SPEED_ID, speed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND))));
            return this;
        }
    }
}
