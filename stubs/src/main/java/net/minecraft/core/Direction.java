// Stand-in for Minecraft's Direction (the host is served by no registry): the six faces.
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
