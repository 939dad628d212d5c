/*
 * Any player's click toggles a tame animal's sitting in this stub, unlike the game, where only the
 * owner can make it sit.
 */
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Host stand-in for the game's tamable animal: fed a bone it may be tamed; a tame one sits on a click. */
public abstract class TamableAnimal extends Mob {
    private boolean tame;
    private boolean sitting;

    protected TamableAnimal(EntityType<?> type, Level level) { super(type, level); }

    public boolean isTame() { return tame; }

    public void setTame(boolean tame) { this.tame = tame; }

    public boolean isSitting() { return sitting; }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        ItemStack stack = player.getItemInHand(hand);
        if (tame) {
            sitting = !sitting;
            return InteractionResult.SUCCESS;
        }
        if (stack.is(Items.BONE)) {
            stack.shrink(1);
            if (getRandom().nextInt(3) == 0) tame = true;
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
