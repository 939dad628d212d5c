package net.minecraft.world.phys;

/** Host stand-in for the game's hit on a block face (or a miss when nothing solid was met). */
public class BlockHitResult extends HitResult {
    private final boolean miss;

    /**
     * Unlike the game's, this holds no face direction or block position.
     */
    public BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    @Override
    public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
