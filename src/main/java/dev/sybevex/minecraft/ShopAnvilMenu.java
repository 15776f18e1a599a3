/*
 * Anvil menu base that makes refreshing public, so code outside the menu can rebuild the result
 * slot through the subclass's updateResult.
 */
package dev.sybevex.minecraft;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;

public abstract class ShopAnvilMenu extends AnvilMenu {
	protected ShopAnvilMenu(int id, Inventory inventory, ContainerLevelAccess access) {
		super(id, inventory, access);
	}

	/** Refreshes the result slot through the subclass hook. */
	public void createResult() {
		updateResult();
	}

	/**
	 * Subclasses put the result slot's item here.
	 */
	protected abstract void updateResult();
}
