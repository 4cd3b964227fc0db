// Stand-in for Minecraft's LivingEntity (the host is served by no registry): an entity with health,
// a body and head that turn, and a walk animation.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20f;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public int hurtTime;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(Level level) { super(level); }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0f, Math.min(health, getMaxHealth())); }

    /**
     * 20 here; Minecraft reads the max-health attribute.
     */
    public float getMaxHealth() { return 20f; }

    @Override public boolean isAlive() { return super.isAlive() && health > 0f; }

    /**
     * Always false here; Minecraft checks for a sleeping position.
     */
    public boolean isSleeping() { return false; }

    public boolean isDeadOrDying() { return health <= 0f; }

    public float getScale() { return 1f; }

    @Override public void tick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        super.tick();
    }

    /** Whether no block stands between the two entities' eyes (they must share a level). */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        return level().clip(new net.minecraft.world.level.ClipContext(getEyePosition(), other.getEyePosition(),
            net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this))
            .getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) health = tag.getFloat("Health");
    }
}
