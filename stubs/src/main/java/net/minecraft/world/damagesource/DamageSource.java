package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Host stand-in for the game's damage source: its kind, the entity that dealt it and the one behind it. */
public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() { return msgId; }

    public Entity getDirectEntity() { return directEntity; }

    public Entity getEntity() { return causingEntity; }

    /** Where the damage came from: the direct entity's position, or null for damage with no entity. */
    public Vec3 getSourcePosition() { return directEntity == null ? null : directEntity.position(); }
}
