/*
 * Packs container slot clicks into menu-button ids and unpacks them back into left or right pickup
 * clicks on the menu.
 */
package dev.sybevex.minecraft;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

/** Codifica clics de contenedor como botones de menú y los traduce de vuelta a clics. */
public final class MenuAction {
    private MenuAction() { }

    public static boolean owns(AbstractContainerMenu menu) {
        return menu instanceof ShopMenu || menu instanceof OrderMenu || menu instanceof SearchMenu
                || menu instanceof PriceInputMenu || menu instanceof MarketMenu
                || menu instanceof MarketPriceMenu;
    }

    public static int encode(int slot, int button) {
        if (slot < 0 || slot >= 54 || (button != 0 && button != 1)) return -1;
        // For example, a right click on slot 3 gives 7 and a left click on slot 47 gives 112; ids
        // 90 to 107 stay unused.
        return slot < 45 ? slot * 2 + button : 108 + (slot - 45) * 2 + button;
    }

    public static boolean click(AbstractContainerMenu menu, Player player, int action) {
        int slot;
        if (action >= 0 && action < 90) slot = action / 2;
        else if (action >= 108 && action <= 125) slot = 45 + (action - 108) / 2;
        else return false;
        if (player.containerMenu != menu || !menu.stillValid(player)) return false;
        // The low bit is the button, which works because both ranges start on an even id.
        menu.clicked(slot, action & 1, ContainerInput.PICKUP, player);
        return true;
    }
}
