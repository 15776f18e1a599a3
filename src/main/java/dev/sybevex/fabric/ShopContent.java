/*
 * Registers the auto-sell chest under one identifier in four registries: its block, its item, its
 * block-entity type and its menu type. It then hands suppliers for all four to SharedContent so
 * shared code can reach them. The block is registered first because the item and the block-entity
 * type are both built from the returned block instance.
 */
package dev.sybevex.fabric;

import dev.sybevex.minecraft.SharedContent;
import dev.sybevex.minecraft.chest.AutoSellBlock;
import dev.sybevex.minecraft.chest.AutoSellBlockEntity;
import dev.sybevex.minecraft.chest.AutoSellMenu;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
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

public final class ShopContent {
    private ShopContent() {
    }

    public static void register() {
        Identifier id = Identifier.fromNamespaceAndPath("sybevex", "autosell_chest");
        AutoSellBlock block = Registry.register(BuiltInRegistries.BLOCK, id, new AutoSellBlock(
            BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, id))
                .strength(2.5F)
                .sound(SoundType.WOOD)
                .noOcclusion()));
        Item item = Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, id))
            .stacksTo(64)));
        // The block-entity type is bound to this one block, so only the auto-sell chest can host
        // it.
        BlockEntityType<AutoSellBlockEntity> entity = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            id,
            FabricBlockEntityTypeBuilder.create(AutoSellBlockEntity::new, block).build());
        // The menu type builds menus through the AutoSellMenu constructor and is available under
        // the default feature flags.
        MenuType<AutoSellMenu> menu = Registry.register(
            BuiltInRegistries.MENU,
            id,
            new MenuType<>(AutoSellMenu::new, FeatureFlags.DEFAULT_FLAGS));
        // Each supplier captures an instance that has already been registered, so every call
        // returns that same object.
        SharedContent.bind(() -> block, () -> item, () -> entity, () -> menu);
    }
}
