package net.minecraft.world.food;

/** Host stand-in for a player's food data: exhaustion builds up to 40. */
public class FoodData {
    private float exhaustionLevel;

    public void addExhaustion(float exhaustion) { exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0f); }

    public float getExhaustionLevel() { return exhaustionLevel; }
}
