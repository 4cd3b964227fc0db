// Stand-in for Minecraft's SoundSource (the host is served by no registry).
package net.minecraft.sounds;

public enum SoundSource { PLAYERS }
