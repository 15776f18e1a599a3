// Stand-in for Minecraft's AnvilMenu: two inputs, a result, a typed name.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    protected final Container inputSlots = new SimpleContainer(2);
    protected final Container resultSlots = new SimpleContainer(1);
    protected final ContainerLevelAccess access;
    private String itemName;

    public AnvilMenu(int containerId, Inventory inventory) { this(containerId, inventory, ContainerLevelAccess.NULL); }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId);
        this.access = access;
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return AnvilMenu.this.mayPickup(player, hasItem()); }
            @Override public void onTake(Player player, ItemStack stack) { AnvilMenu.this.onTake(player, stack); }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    public String getItemName() { return itemName; }

    public void createResult() {
        ItemStack input = inputSlots.getItem(0);
        // Copies the first input unchanged and ignores the second input and the typed name;
        // Minecraft combines the inputs, applies the name and sets a level cost.
        resultSlots.setItem(0, input.isEmpty() ? ItemStack.EMPTY : input.copy());
    }

    public boolean setItemName(String name) {
        itemName = name;
        createResult();
        return true;
    }

    protected boolean mayPickup(Player player, boolean hasItem) { return hasItem; }

    /**
     * Only clears the inputs; Minecraft also charges levels and may damage the anvil.
     */
    protected void onTake(Player player, ItemStack stack) { inputSlots.clearContent(); }

    @Override public boolean stillValid(Player player) { return player.isAlive(); }
    @Override public ItemStack quickMoveStack(Player player, int index) { return moveBetween(player, index, 3); }
}
