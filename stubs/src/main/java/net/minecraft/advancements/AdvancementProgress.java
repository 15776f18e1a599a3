// Stand-in for Minecraft's AdvancementProgress: whether a player completed an advancement.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    public boolean isDone() { return done; }

    public boolean grantProgress(String criterion) {
        boolean changed = !done;
        done = true;
        return changed;
    }
}
