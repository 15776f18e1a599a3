/*
 * Declares the autosell chest's block, item, block entity type and menu type under the "sybevex"
 * namespace through deferred registers, passes their suppliers to shared code, then attaches the
 * registers to the mod event bus. A supplier can be read only after its registry event has run, so
 * the item and entity type factories call CHEST.get() inside their lambdas rather than at class
 * load. The chest's inventory is also exposed to other blocks as an item capability.
 */
package dev.sybevex.neoforge;

import dev.sybevex.minecraft.SharedContent;
import dev.sybevex.minecraft.chest.AutoSellBlock;
import dev.sybevex.minecraft.chest.AutoSellBlockEntity;
import dev.sybevex.minecraft.chest.AutoSellMenu;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;

public final class ShopContent {
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("sybevex");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("sybevex");
    private static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "sybevex");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "sybevex");

    /**
     * The id given to setId matches the register name "autosell_chest"; noOcclusion marks the
     * block as not hiding neighbouring faces.
     */
    public static final Supplier<AutoSellBlock> CHEST = BLOCKS.register("autosell_chest", () ->
            new AutoSellBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK,
                            Identifier.fromNamespaceAndPath("sybevex", "autosell_chest")))
                    .strength(2.5F).sound(SoundType.WOOD).noOcclusion()));
    public static final Supplier<Item> CHEST_ITEM = ITEMS.register("autosell_chest", () ->
            new BlockItem(CHEST.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM,
                            Identifier.fromNamespaceAndPath("sybevex", "autosell_chest")))
                    .stacksTo(64)));
    /**
     * The entity type is valid only on the chest block, passed as a one-element set.
     */
    public static final Supplier<BlockEntityType<AutoSellBlockEntity>> CHEST_ENTITY = ENTITIES.register(
            "autosell_chest",
            () -> new BlockEntityType<>(AutoSellBlockEntity::new, Set.of(CHEST.get())));
    public static final Supplier<MenuType<AutoSellMenu>> CHEST_MENU = MENUS.register(
            "autosell_chest",
            () -> new MenuType<>(AutoSellMenu::new, FeatureFlags.DEFAULT_FLAGS));

    private ShopContent() {
    }

    public static void register(IEventBus bus) {
        // The four suppliers are handed over before the registers are attached; none of them is
        // resolved at this point.
        SharedContent.bind(CHEST, CHEST_ITEM, CHEST_ENTITY, CHEST_MENU);
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
        bus.addListener(ShopContent::capabilities);
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // A null side is treated as the top face, so the wrapper always gets a concrete direction.
        event.registerBlockEntity(Capabilities.Item.BLOCK, CHEST_ENTITY.get(),
                (chest, side) -> new WorldlyContainerWrapper(chest, side == null ? Direction.UP : side));
    }
}
