// Stand-in for Minecraft's ProfilerFiller (the host is served by no registry): the profiler a reload
// listener is handed. The stand-in game profiles nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
