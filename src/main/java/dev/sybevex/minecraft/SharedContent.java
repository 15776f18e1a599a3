/*
 * Holds the suppliers for the auto-sell chest's block, item, block entity type and menu type. bind
 * sets all four at once; they are null before that, and a second call throws.
 */
package dev.sybevex.minecraft;

import dev.sybevex.minecraft.chest.AutoSellBlock;
import dev.sybevex.minecraft.chest.AutoSellBlockEntity;
import dev.sybevex.minecraft.chest.AutoSellMenu;

import java.util.function.Supplier;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class SharedContent {
	public static Supplier<AutoSellBlock> CHEST;
	public static Supplier<Item> CHEST_ITEM;
	public static Supplier<BlockEntityType<AutoSellBlockEntity>> CHEST_ENTITY;
	public static Supplier<MenuType<AutoSellMenu>> CHEST_MENU;

	private SharedContent() {
	}

	public static void bind(Supplier<AutoSellBlock> block, Supplier<Item> item,
		Supplier<BlockEntityType<AutoSellBlockEntity>> entity, Supplier<MenuType<AutoSellMenu>> menu) {
		// CHEST alone marks the binding, so a later bind is refused even with different suppliers.
		if (CHEST != null) throw new IllegalStateException("SybeVex content already registered");
		CHEST = block;
		CHEST_ITEM = item;
		CHEST_ENTITY = entity;
		CHEST_MENU = menu;
	}
}
