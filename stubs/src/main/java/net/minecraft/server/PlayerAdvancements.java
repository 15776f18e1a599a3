// Stand-in for Minecraft's PlayerAdvancements: one player's progress.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;

public class PlayerAdvancements {
    private final Map<Identifier, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder.id(), id -> new AdvancementProgress());
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        // Only records progress; Minecraft also announces completion and hands out rewards.
        return getOrStartProgress(holder).grantProgress(criterion);
    }
}
