/*
 * Checks startup wiring after Game.start in a single test. It verifies that exactly one mod is
 * loaded, that its main entrypoint runs before its client one, and that five serverbound payload
 * types are registered. It also checks the dodge key binding against the language file and
 * compares the applied mixins to an exact expected set.
 */
package com.dorvitro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvitro.network.BashPayload;
import com.dorvitro.network.DodgePayload;
import com.dorvitro.network.JustGuardPayload;
import com.dorvitro.network.OffhandAttackPayload;
import com.dorvitro.network.WeaponParryPayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.properties.conditional.IsUsingItem;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void loaderRunsBothEntrypointsAppliesEveryMixinAndTheModRegistersPayloadsAndDodgeKey() throws Exception {
        Game.start();
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        assertEquals(List.of("dorvitro"), loader.modIds());
        // The list comparison checks the order too: main before client.
        assertEquals(List.of("main: com.dorvitro.DorviTro", "client: com.dorvitro.client.DorviTroClient"), loader.entrypointsCalled());

        for (var type : List.of(DodgePayload.Companion.getTYPE(), BashPayload.Companion.getTYPE(), OffhandAttackPayload.Companion.getTYPE(),
                JustGuardPayload.Companion.getTYPE(), WeaponParryPayload.Companion.getTYPE())) {
            // The payload id is used as the failure message, so a failure names the type that is
            // missing.
            assertNotNull(PayloadTypeRegistry.serverboundPlay().get(type), type.id().toString());
        }

        // orElseThrow fails the test when no mapping has that name.
        KeyMapping dodge = KeyMapping.all().stream().filter(k -> k.getName().equals("key.dorvitro.dodge")).findFirst().orElseThrow();
        assertEquals(Game.KEY_V, dodge.getKeyCode());
        assertEquals("dorvitro:keys", dodge.getCategory().id().toString());
        // Both the key name and its category need entries in the English language file.
        try (var lang = new InputStreamReader(getClass().getResourceAsStream("/assets/dorvitro/lang/en_us.json"))) {
            JsonObject names = JsonParser.parseReader(lang).getAsJsonObject();
            assertTrue(names.has("key.dorvitro.dodge") && names.has("key.category.dorvitro.keys"));
        }

        // Loading each target applies its mixins.
        for (Class<?> target : List.of(AbstractArrow.class, FireworkRocketEntity.class, Player.class, ServerGamePacketListenerImpl.class,
                IsUsingItem.class, Minecraft.class, EntityRenderer.class, LivingEntity.class, AvatarRenderer.class)) {
            // Referring to each class forces it to load before appliedMixins() is read.
            assertNotNull(target.getName());
        }
        // Set equality ignores order, and the TreeSet keeps a failure message sorted.
        Set<String> expected = new TreeSet<>();
        for (String name : List.of("AbstractArrowMixin", "FireworkRocketEntityMixin", "PlayerMixin", "ServerGamePacketListenerImplMixin")) {
            expected.add("com.dorvitro.mixin." + name);
        }
        // Client-side mixins live in their own package, apart from the four common ones above.
        for (String name : List.of("IsUsingItemMixin", "MinecraftMixin", "ProjectileRendererMixin", "ShieldAnimationMixin", "ShieldArmPoseMixin",
                "ShieldItemTransformMixin")) {
            expected.add("com.dorvitro.client.mixin." + name);
        }
        // An exact match means any extra or missing mixin fails.
        assertEquals(expected, loader.appliedMixins());
        // Passes only if a mixin has made Player implement DualWieldingPlayer, which dual() in
        // OffhandTest relies on.
        assertTrue(DualWieldingPlayer.class.isAssignableFrom(Player.class));
    }
}
