// Stand-in for Minecraft's LocalPlayer: the client's player, sharing its open menu with the server player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(Level level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
        // Shares the server player's menu object, so client and server see one menu rather than
        // synced copies.
        this.containerMenu = connection.serverPlayer().containerMenu;
    }

    @Override
    public void closeContainer() {
        connection.serverPlayer().closeContainer();
        containerMenu = connection.serverPlayer().containerMenu;
        if (Minecraft.getInstance() != null)
            Minecraft.getInstance().gui.setScreen(null);
    }
}
