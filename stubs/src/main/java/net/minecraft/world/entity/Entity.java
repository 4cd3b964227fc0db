// Stand-in for Minecraft's Entity (the host is served by no registry): a thing in a level with an
// id, a UUID, a position and a size; saved to and loaded from a compound tag.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;
    private boolean invisible;
    public int tickCount;
    /** Where the entity was at the start of this tick (xo...) and of the last one (xOld...), and its pitch then. */
    public double xo, yo, zo, xOld, yOld, zOld;
    public float xRotO;
    private float bbWidth = 0.6f;
    private float bbHeight = 1.8f;

    protected Entity(Level level) { this.level = level; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public int getBlockX() { return blockPosition().getX(); }

    public int getBlockY() { return blockPosition().getY(); }

    public int getBlockZ() { return blockPosition().getZ(); }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public void setPos(Vec3 v) { position = v; }

    public float getYRot() { return yRot; }

    public void setYRot(float v) { yRot = v; }

    public float getXRot() { return xRot; }

    public void setXRot(float v) { xRot = v; }

    public float getBbWidth() { return bbWidth; }

    public float getBbHeight() { return bbHeight; }

    /** The box the entity fills: [bbWidth] wide, [bbHeight] tall, standing on its position. */
    public AABB getBoundingBox() {
        double h = bbWidth / 2.0;
        return new AABB(position.x - h, position.y, position.z - h, position.x + h, position.y + bbHeight, position.z + h);
    }

    public float getEyeHeight() { return bbHeight * 0.85f; }

    public double getEyeY() { return position.y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }

    /**
     * partialTick is ignored; the game interpolates from the last tick's position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    /** The unit vector the entity looks along, from its rotations (yaw 0 faces +Z). */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored here too.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean isInvisible() { return invisible; }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }

    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() { removed = true; }

    public Component getName() { return Component.literal(getClass().getSimpleName()); }

    public Component getDisplayName() { return getName(); }

    public void tick() {
        xOld = xo;
        yOld = yo;
        zOld = zo;
        xo = position.x;
        yo = position.y;
        zo = position.z;
        xRotO = xRot;
        tickCount++;
    }

    public Pose getPose() { return Pose.STANDING; }

    /** How far [box] can move by [movement] before it meets a block; the stand-in world has no solid blocks. */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, java.util.List<net.minecraft.world.phys.shapes.VoxelShape> shapes) {
        return movement;
    }

    /** The mouse turns the entity by its movement, 0.15 degrees a unit; the pitch stays within ±90. */
    public void turn(double yRotDelta, double xRotDelta) {
        yRot += (float) yRotDelta * 0.15f;
        xRot = Math.max(-90f, Math.min(90f, xRot + (float) xRotDelta * 0.15f));
    }

    /**
     * Both ignore partialTick, where the game interpolates from the previous tick's rotation.
     */
    public float getViewYRot(float partialTick) { return yRot; }

    public float getViewXRot(float partialTick) { return xRot; }

    public float getEyeHeight(Pose pose) { return getEyeHeight(); }

    public void playSound(SoundEvent sound, float volume, float pitch) { standin.Sounds.play(sound); }

    /** Writes the entity as the game saves it: position, rotation, UUID and the subclass's data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(position.x));
        pos.add(DoubleTag.valueOf(position.y));
        pos.add(DoubleTag.valueOf(position.z));
        tag.put("Pos", pos);
        // Separate Yaw and Pitch floats, unlike the game's Rotation list, so tags do not
        // interchange.
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        yRot = tag.getFloat("Yaw");
        xRot = tag.getFloat("Pitch");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        readAdditionalSaveData(tag);
    }

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    protected abstract void readAdditionalSaveData(CompoundTag tag);
}
