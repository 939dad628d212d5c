package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;

/** Host stand-in for the game's key mapping: held state and queued clicks, set by key code for every registered mapping. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final Category category;
    private boolean down;
    private int clickCount;

    /**
     * Unlike the game's KeyMapping, whose constructor adds the mapping to the list of all
     * mappings, this stub's constructor does not; a mapping joins that list only through register.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    public static void register(KeyMapping keyMapping) { ALL.add(keyMapping); }

    public static List<KeyMapping> all() { return ALL; }

    /** A key (or mouse button) goes down: every mapping on it is held and gets a click. */
    public static void press(InputConstants.Type type, int keyCode) {
        for (KeyMapping mapping : ALL) {
            if (mapping.type == type && mapping.keyCode == keyCode) {
                mapping.down = true;
                mapping.clickCount++;
            }
        }
    }

    public static void release(InputConstants.Type type, int keyCode) {
        for (KeyMapping mapping : ALL) if (mapping.type == type && mapping.keyCode == keyCode) mapping.down = false;
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL) {
            mapping.down = false;
            mapping.clickCount = 0;
        }
    }

    public String getName() { return name; }

    public int getKeyCode() { return keyCode; }

    public Category getCategory() { return category; }

    public boolean isDown() { return down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
