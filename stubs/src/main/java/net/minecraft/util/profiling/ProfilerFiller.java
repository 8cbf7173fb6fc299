// Stand-in for Minecraft 1.20.1's net.minecraft.util.profiling.ProfilerFiller: the stand-in profiles nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
