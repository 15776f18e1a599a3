// Stand-in for Minecraft's ClientPacketListener: the client's side of its connection, here a direct link to the server player.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.world.entity.player.Player;

public class ClientPacketListener {
    private final Player serverPlayer;
    private final Consumer<String> commandSender;
    private CommandDispatcher<?> commands;

    public ClientPacketListener(Player serverPlayer, CommandDispatcher<?> commands, Consumer<String> commandSender) {
        this.serverPlayer = serverPlayer;
        this.commands = commands;
        this.commandSender = commandSender;
    }

    public Player serverPlayer() {
        return serverPlayer;
    }

    public CommandDispatcher<?> getCommands() {
        return commands;
    }

    public void setCommands(CommandDispatcher<?> commands) {
        this.commands = commands;
    }

    /**
     * Hands the command text to the supplied consumer instead of sending a packet to a server.
     */
    public void sendCommand(String command) {
        commandSender.accept(command);
    }
}
