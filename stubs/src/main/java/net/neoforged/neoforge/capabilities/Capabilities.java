// Stand-in for NeoForge's Capabilities: the built-in capabilities (item access of blocks by side).
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class Item {
        public static final BlockCapability<IItemHandler, Direction> BLOCK = BlockCapability.create(
                Identifier.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class, Direction.class);

        private Item() {
        }
    }
}
