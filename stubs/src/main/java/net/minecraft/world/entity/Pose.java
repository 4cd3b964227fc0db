// Stand-in for Minecraft's Pose (the host is served by no registry): how an entity holds itself.
package net.minecraft.world.entity;

/**
 * Minecraft has more poses.
 */
public enum Pose { STANDING }
