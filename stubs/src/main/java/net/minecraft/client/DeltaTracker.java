// Stand-in for Minecraft's DeltaTracker: the part of a tick that has passed when a frame is drawn.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = ignoreFrozenGame -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);
}
