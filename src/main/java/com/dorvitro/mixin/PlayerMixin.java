/*
 * With sneak-sweep enabled, sweeping attacks happen only when the player is crouching, hits at
 * full strength and holds a sword in the main hand, and the first 1.0f constant in doSweepAttack
 * becomes 2.0f. The class also keeps a separate off-hand attack-strength counter through the
 * DualWieldingPlayer interface. The player's tick increments that counter, capped at 1000, and
 * getOffhandAttackRatio turns it into a 0–1 charge using the off-hand item's attack-speed
 * modifiers.
 */
package com.dorvitro.mixin;

import com.dorvitro.DualWieldingPlayer;
import com.dorvitro.config.DorviTroConfig;

import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerMixin implements DualWieldingPlayer {

    /**
     * Ticks since the last off-hand reset, counted up at the start of every player tick.
     */
    @Unique
    private int offhandAttackStrengthTicker = 0;

    /**
     * When enabled, this replaces the vanilla decision entirely: the critical and knockback flags
     * are ignored, and every non-crouching or non-sword attack returns false.
     */
    @Inject(method = "isSweepAttack", at = @At("HEAD"), cancellable = true)
    private void dorvitro$modifySweepCondition(
            boolean fullStrengthAttack,
            boolean criticalAttack,
            boolean knockbackAttack,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (!DorviTroConfig.getCurrent().getEnableSneakSweep()) return;
        Player player = (Player) (Object) this;
        if (player.isCrouching()
                && fullStrengthAttack
                && player.getItemInHand(InteractionHand.MAIN_HAND).is(ItemTags.SWORDS)) {
            cir.setReturnValue(true);
        } else {
            cir.setReturnValue(false);
        }
    }

    /**
     * Ordinal 0 targets only the first 1.0f float literal in doSweepAttack; later ones are
     * untouched.
     */
    @ModifyConstant(
            method = "doSweepAttack",
            constant = @Constant(floatValue = 1.0f, ordinal = 0)
    )
    private float dorvitro$modifySweepBaseDamage(float original) {
        if (DorviTroConfig.getCurrent().getEnableSneakSweep()) {
            return 2.0f;
        }
        return original;
    }

    @Override
    public int getOffhandAttackStrengthTicker() {
        return offhandAttackStrengthTicker;
    }

    @Override
    public void setOffhandAttackStrengthTicker(int value) {
        offhandAttackStrengthTicker = value;
    }

    @Override
    public void resetOffhandAttackStrengthTicker() {
        offhandAttackStrengthTicker = 0;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        // The cap stops unbounded growth; the ratio is clamped to 1 anyway, so any value past full
        // charge behaves the same.
        if (offhandAttackStrengthTicker < 1000) {
            offhandAttackStrengthTicker++;
        }
    }

    @Override
    public float getOffhandAttackRatio(float adjustTicks) {
        Player player = (Player) (Object) this;
        ItemStack offStack = player.getItemInHand(InteractionHand.OFF_HAND);
        // The base value is used so the main-hand item's own modifiers do not affect the off-hand
        // speed.
        double baseSpeed = player.getAttributeBaseValue(Attributes.ATTACK_SPEED);
        double speedBonus = 0;

        ItemAttributeModifiers modifiers =
                offStack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);

        // The offhand item's attack speed is computed from its main-hand modifiers,
        // as if it were held in the main hand.
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.slot().test(EquipmentSlot.MAINHAND) && entry.attribute().equals(Attributes.ATTACK_SPEED)) {
                speedBonus += entry.modifier().amount();
            }
        }

        // For example, base 4.0 plus a sword modifier of -2.4 gives speed 1.6, so maxTicks is
        // 12.5; a counter of 5 with adjustTicks 0.5 yields a ratio of 0.44.
        float maxTicks = (float) (20.0 / (baseSpeed + speedBonus));
        // A total speed of zero gives infinity, and a negative total gives a negative value; both
        // cases report no charge.
        if (Float.isNaN(maxTicks) || Float.isInfinite(maxTicks) || maxTicks <= 0.0f) return 0.0f;

        return Math.max(0.0f, Math.min(1.0f, (offhandAttackStrengthTicker + adjustTicks) / maxTicks));
    }
}
