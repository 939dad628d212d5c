package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Host stand-in for the game's living entity: health and hurt cooldown, attributes, equipment, effects, swinging and item use. */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    protected Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private int ticksUsingItem;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) { return getAttribute(attribute).getBaseValue(); }

    /** The attribute's value with the main-hand item's main-hand modifiers applied, as when the item is held. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        // Only main-hand modifiers count here; the game applies those of every equipped slot.
        List<AttributeModifier> held = new ArrayList<>();
        ItemAttributeModifiers modifiers = getMainHandItem().getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.attribute().equals(attribute) && entry.slot().test(EquipmentSlot.MAINHAND)) held.add(entry.modifier());
        }
        return getAttribute(attribute).getValue(held);
    }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    @Override
    public boolean isPickable() { return isAlive(); }

    /** Both sides' players hold one inventory, as a synced client would. */
    public void shareEquipment(LivingEntity other) { equipment = other.equipment; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public ItemStack getWeaponItem() { return getMainHandItem(); }

    public void addEffect(MobEffectInstance effect) { effects.put(effect.getEffect(), effect); }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    /** The stand-in has no elytra. */
    public boolean isFallFlying() { return false; }

    /** The stand-in level has no ladders or vines. */
    public boolean onClimbable() { return false; }

    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // The swing is fixed at 6 ticks and can restart after 3; the game's length changes with
        // haste and mining fatigue.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    public void startUsingItem(InteractionHand hand) {
        useItem = getItemInHand(hand);
        usedItemHand = hand;
        ticksUsingItem = 0;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        ticksUsingItem = 0;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    public InteractionHand getUsedItemHand() { return usedItemHand; }

    public int getTicksUsingItem() { return isUsingItem() ? ticksUsingItem : 0; }

    /** A raised shield blocks once it has been up for 5 ticks. */
    public boolean isBlocking() {
        return isUsingItem() && useItem.getUseAnimation() == ItemUseAnimation.BLOCK && ticksUsingItem >= 5;
    }

    public void knockback(double strength, double x, double z, DamageSource source, float amount) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        Vec3 motion = getDeltaMovement();
        // A zero x and z are not replaced by a random direction, as the game does.
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    /**
     * Fabric's ALLOW_DAMAGE is asked first; then the hurt cooldown: within the first half of it only damage above the
     * last hit counts, and only the difference is taken. An attacker knocks the target away.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying() || isRemoved()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        float taken;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            taken = amount - lastHurt;
        } else {
            taken = amount;
            invulnerableTime = 20;
        }
        lastHurt = amount;
        Entity attacker = source.getDirectEntity();
        if (attacker != null) knockback(0.4, attacker.getX() - getX(), attacker.getZ() - getZ(), source, amount);
        // Armour, absorption and shield blocking never lower the hit here, as they do in the game.
        setHealth(health - taken);
        // Removed at once; the game runs its death handling and removes the body after a death
        // animation.
        if (isDeadOrDying()) discard();
        return true;
    }

    @Override
    public void tick() {
        // Air never runs down underwater here; the game lowers it and deals drowning damage at
        // zero.
        super.tick();
        effects.values().removeIf(effect -> !effect.tick());
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        if (isUsingItem()) {
            // Compares the stack object; the game continues while the same item is held, and ends
            // use when its duration runs out.
            if (getItemInHand(usedItemHand) != useItem) stopUsingItem();
            else ticksUsingItem++;
        }
    }
}
