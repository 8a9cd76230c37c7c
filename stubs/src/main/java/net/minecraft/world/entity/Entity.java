// Stand-in for Entity (not the real Minecraft): an entity's id, type, position, rotation, size, name and vehicle.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final int id;
    private final Identifier type;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private Component customName;
    private Entity vehicle;
    private boolean removed;

    /** {@code type} like "zombie" or "minecraft:zombie"; the box is width x height, the eyes eyeHeight above the feet. */
    protected Entity(int id, String type, float width, float height, float eyeHeight) {
        this.id = id;
        this.type = Identifier.parse(type);
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        // Derived from the numeric id here; Minecraft gives each entity its own UUID.
        return new UUID(0L, id);
    }

    /** The level that added this entity, or null. */
    public Level level() {
        return level;
    }

    /** Stand-in hook: called by the level that adds this entity. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Yaw in degrees: 0 faces south (+z), 90 west. */
    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** Pitch in degrees; the stand-in's entities look level. */
    public float getXRot() {
        return 0.0F;
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    /** The unit vector the entity looks along (level, towards its yaw). */
    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(x, y + eyeHeight, z);
    }

    public float getBbHeight() {
        return height;
    }

    /** Centred on the feet. */
    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public Component getCustomName() {
        return customName;
    }

    /** Null removes it. */
    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    /** The custom name, else the type's name. */
    public Component getName() {
        return customName != null ? customName : Component.translatable("entity." + type.getNamespace() + "." + type.getPath());
    }

    public Component getDisplayName() {
        // Just the name here; Minecraft's also adds team formatting, a hover event and an
        // insertion.
        return getName();
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public void startRiding(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public void stopRiding() {
        vehicle = null;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Marks the entity removed from its level. */
    public void discard() {
        // Only sets the flag here; Minecraft's also takes the entity out of its level.
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isInvisible() {
        // Always false here; Minecraft's reads the entity's invisible flag.
        return false;
    }

    public boolean isSpectator() {
        return false;
    }
}
