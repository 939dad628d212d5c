/*
 * Checks how the mod writes its JSON config file and reads it back. Generated defaults carry
 * comment lines above the item-ID lists. A hand-edited file with comment lines is parsed, keys it
 * leaves out keep their defaults, and those keys are written back. An unparsable file is
 * overwritten with the settings already in memory. Each test begins with Game.start, which writes
 * "{}" and reloads, so the file exists before every test body.
 */
package com.dorvitro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigTest {
    /**
     * Points into Game.CONFIG_DIR, the temporary directory that Game's static initializer creates
     * before the mod loads.
     */
    private final Path file = Game.CONFIG_DIR.resolve("dorvitro.json");

    @BeforeEach
    void start() {
        Game.start();
    }

    /** The file as the mod reads it: comment lines dropped. */
    private JsonObject written() throws Exception {
        // Only lines whose trimmed text begins with // are dropped, so a // later inside a line is
        // kept as JSON text.
        String json = Files.readAllLines(file).stream().filter(l -> !l.trim().startsWith("//")).collect(Collectors.joining("\n"));
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    void defaultsAreWrittenWithCommentLinesAboveTheItemLists() throws Exception {
        // Game.start has already left a file here, so it is deleted first to make load() generate
        // the defaults from nothing.
        Files.delete(file);
        com.dorvitro.config.DorviTroConfig.INSTANCE.load();
        String text = Files.readString(file);
        assertTrue(text.contains("// List of item IDs that look wrong when held offhand"));
        assertTrue(text.contains("// List of item IDs to fully hide"));
        assertTrue(text.contains("// List of item IDs that hide the offhand arm while held in the MAIN hand"));
        JsonObject json = written();
        assertTrue(json.get("enableDodging").getAsBoolean());
        assertEquals(1.0, json.get("forwardDashVelocityMultiplier").getAsDouble());
        assertEquals("tacz:modern_kinetic_gun", json.getAsJsonArray("mainHandItemsHideOffhand").get(0).getAsString());
    }

    @Test
    void editedFileIsReadBackSkippingCommentsKeepingDefaultsAndWritingNewKeys() throws Exception {
        // A leading comment line and a comment between the two keys both have to be skipped for
        // the two values to be read.
        Game.writeConfig("// my notes\n{\n  \"enableDodging\": false,\n  // more notes\n  \"forwardDashVelocityMultiplier\": 2.5\n}\n");
        assertFalse(Game.config().getEnableDodging());
        assertEquals(2.5, Game.config().getForwardDashVelocityMultiplier());
        // enableShieldBash is absent from the edited file, so its true value can only come from
        // the defaults.
        assertTrue(Game.config().getEnableShieldBash());
        JsonObject json = written();
        assertFalse(json.get("enableDodging").getAsBoolean());
        assertTrue(json.get("enableShieldBash").getAsBoolean());
        // After the edited file is loaded, it is rewritten with the comment lines restored.
        assertTrue(Files.readString(file).contains("// List of item IDs"));
    }

    @Test
    void unreadableFileIsReplacedByTheValuesInMemory() throws Exception {
        // The first write turns enableJustGuard off in memory. The broken second write must keep
        // that false value rather than fall back to the default.
        Game.writeConfig("{\"enableJustGuard\": false}");
        Game.writeConfig("this is { not json");
        assertFalse(Game.config().getEnableJustGuard());
        assertFalse(written().get("enableJustGuard").getAsBoolean());
        // Keys that never appeared in either write still come out at their defaults in the
        // rewritten file.
        assertTrue(written().get("enableDodging").getAsBoolean());
    }
}
