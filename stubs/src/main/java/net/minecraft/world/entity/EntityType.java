package net.minecraft.world.entity;

/** Host stand-in for the game's entity type: its name and hitbox size. */
public record EntityType<T extends Entity>(String name, float width, float height) {
    /**
     * Each is typed EntityType<Entity>; the game types each by its entity class.
     */
    public static final EntityType<Entity> PLAYER = new EntityType<>("player", 0.6f, 1.8f);
    public static final EntityType<Entity> ZOMBIE = new EntityType<>("zombie", 0.6f, 1.95f);
    public static final EntityType<Entity> WOLF = new EntityType<>("wolf", 0.6f, 0.85f);
    public static final EntityType<Entity> ARMOR_STAND = new EntityType<>("armor_stand", 0.5f, 1.975f);
    public static final EntityType<Entity> ARROW = new EntityType<>("arrow", 0.5f, 0.5f);
    public static final EntityType<Entity> FIREWORK_ROCKET = new EntityType<>("firework_rocket", 0.25f, 0.25f);
}
