/*
 * Reuses the anvil screen as a text prompt for the shop search. The player types into the rename
 * box, and setItemName stores the stripped text as draft. Clicking the emerald result slot reopens
 * the shop with that query on page 0, while the arrow in slot 1 or button 100 reopens it with the
 * previous query and page. Each action is limited to the opening player, only while this menu is
 * their open container and has not been removed.
 */
package dev.sybevex.minecraft;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SearchMenu extends ShopAnvilMenu {
	private final ShopRuntime shop;
	private final ServerPlayer owner;
	private final boolean admin;
	private final String mod;
	/**
	 * Page to return to on cancel; an applied search restarts at page 0.
	 */
	private final int page;
	private final String previous;
	/**
	 * Latest typed text, starting as the previous query.
	 */
	private String draft;
	/**
	 * Set once the menu is removed; it blocks later refreshes and actions.
	 */
	private boolean closed;

	public static void open(ServerPlayer player, ShopRuntime shop, boolean admin, String previous, String mod, int page) {
		player.openMenu(new SimpleMenuProvider((id, inventory, p) ->
			new SearchMenu(id, inventory, shop, admin, previous, mod, page), I18n.component(player, "SybeVex | Buscar")));
	}

	private SearchMenu(int id, Inventory inventory, ShopRuntime shop, boolean admin, String previous,
		String mod, int page) {
		super(id, inventory, ContainerLevelAccess.NULL);
		this.shop = shop;
		this.owner = (ServerPlayer) inventory.player;
		this.admin = admin;
		this.previous = previous;
		this.mod = mod;
		this.page = page;
		this.draft = previous;
		var paper = new ItemStack(Items.PAPER);
		// The paper's name fills the anvil text box with the previous query, or with a single
		// space when there is none.
		paper.set(DataComponents.CUSTOM_NAME, Component.literal(previous.isEmpty() ? " " : previous));
		inputSlots.setItem(0, paper);
		inputSlots.setItem(1, token(Items.ARROW, "Cancelar / volver"));
		createResult();
	}

	private ItemStack token(Item item, String key) {
		var stack = new ItemStack(item);
		stack.set(DataComponents.CUSTOM_NAME, I18n.component(owner, key));
		return stack;
	}

	@Override
	protected void updateResult() {
		// shop is null until the constructor assigns it, so a refresh before that, or after close,
		// does nothing.
		if (shop == null || closed) return;
		resultSlots.setItem(0, token(Items.EMERALD, "Buscar en espanol o ingles"));
	}

	public boolean setItemName(String name) {
		// Names longer than 80 characters are rejected; an accepted one refreshes the result and
		// resends the whole menu state.
		if (closed || owner.containerMenu != this || name == null || name.length() > 80) return false;
		draft = name.strip();
		createResult();
		broadcastFullState();
		return true;
	}

	@Override
	public void clicked(int slot, int button, ContainerInput type, Player player) {
		// Only a plain left-click pickup by the owner counts.
		if (player != owner || owner.containerMenu != this || closed
			|| type != ContainerInput.PICKUP || button != 0) return;
		if (slot == 1) go(false);
		else if (slot == 2) go(true);
	}

	private void go(boolean apply) {
		try {
			shop.open(owner, admin, apply ? draft : previous, mod, apply ? 0 : page);
		} catch (Exception e) {
			owner.sendSystemMessage(I18n.error(owner, e));
		}
	}

	public boolean clickMenuButton(Player player, int button) {
		if (player != owner || owner.containerMenu != this || closed) return false;
		if (button == 100) { go(false); return true; }
		// Button 101 opens the shop with no query or mod filter and without admin mode.
		if (button == 101) { shop.open(owner, false, "", "", 0); return true; }
		return MenuAction.click(this, player, button);
	}

	protected boolean mayPickup(Player player, boolean hasItem) { return false; }
	protected void onTake(Player player, ItemStack stack) {}
	public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }
	public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return false; }
	@Override public boolean stillValid(Player player) {
		// The menu closes once the owner dies or loses the sybevex.use permission.
		return player == owner && player.isAlive()
			&& shop.allowed(owner.createCommandSourceStack(), "sybevex.use");
	}

	@Override
	public void removed(Player player) {
		// Clears the slots and cursor instead of calling the superclass, so none of the token
		// items end up with the player.
		closed = true;
		inputSlots.clearContent();
		resultSlots.clearContent();
		setCarried(ItemStack.EMPTY);
	}
}
