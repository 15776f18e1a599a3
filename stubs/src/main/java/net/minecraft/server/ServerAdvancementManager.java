// Stand-in for Minecraft's ServerAdvancementManager: advancements by id.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    /**
     * Minecraft fills this from data packs instead.
     */
    public void add(AdvancementHolder holder) { advancements.put(holder.id(), holder); }
    public AdvancementHolder get(Identifier id) { return advancements.get(id); }
}
