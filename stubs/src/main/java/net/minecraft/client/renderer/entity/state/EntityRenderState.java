package net.minecraft.client.renderer.entity.state;

/** Host stand-in for the game's per-frame entity render state: where the entity is drawn. */
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
}
