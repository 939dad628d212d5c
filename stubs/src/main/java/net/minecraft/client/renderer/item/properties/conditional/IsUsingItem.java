package net.minecraft.client.renderer.item.properties.conditional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Host stand-in for the game's "is using item" model condition (a shield is drawn raised while it is used). */
public class IsUsingItem {
    public boolean get(ItemStack itemStack, ClientLevel level, LivingEntity owner, int seed, ItemDisplayContext displayContext) {
        return owner != null && owner.isUsingItem() && owner.getUseItem() == itemStack;
    }
}
