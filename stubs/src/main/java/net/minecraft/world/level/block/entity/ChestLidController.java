// Stand-in for Minecraft's ChestLidController: lid moves 0.1 a tick.
package net.minecraft.world.level.block.entity;

public class ChestLidController {
    private boolean shouldBeOpen;
    private float openness;
    private float oOpenness;

    public void tickLid() {
        oOpenness = openness;
        openness = shouldBeOpen ? Math.min(1.0F, openness + 0.1F) : Math.max(0.0F, openness - 0.1F);
    }

    public float getOpenness(float partialTick) { return oOpenness + (openness - oOpenness) * partialTick; }

    public void shouldBeOpen(boolean open) { shouldBeOpen = open; }
}
