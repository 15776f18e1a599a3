// Stand-in for Minecraft's MultiPlayerGameMode: hands menu clicks straight to the server player's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Player player = connection.serverPlayer();
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.stillValid(player)
                && menu.clickMenuButton(player, buttonId))
            menu.broadcastChanges();
    }

    /**
     * Applies the click straight to the server player's menu instead of predicting it on the
     * client and sending a packet, and clientPlayer is ignored.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ContainerInput input, Player clientPlayer) {
        Player player = connection.serverPlayer();
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.stillValid(player)) {
            menu.clicked(slotId, button, input, player);
            menu.broadcastChanges();
        }
    }
}
