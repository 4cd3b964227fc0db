// Stand-in for Minecraft's DataFixTypes (the host is served by no registry): the kind of data an
// upgrade applies to. The mod passes none (null), so no kind is listed.
package net.minecraft.util.datafix;

public enum DataFixTypes {}
