// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables read from the content file.
package net.minecraft.server;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public record Holder(Map<Identifier, LootTable> lootTables) {
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.identifier(), LootTable.EMPTY);
        }
    }
}
