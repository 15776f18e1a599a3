// Stand-in for Minecraft's CommandSourceStack: who runs a command and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    /** Where messages to a source without a player go, as "[NAME] TEXT" lines. */
    public static Consumer<String> console = System.out::println;

    private final MinecraftServer server;
    private final Entity entity;
    private final String textName;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, Entity entity, String textName, PermissionSet permissions) {
        this.server = server;
        this.entity = entity;
        this.textName = textName;
        this.permissions = permissions;
    }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public String getTextName() { return textName; }
    public PermissionSet permissions() { return permissions; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public void sendSystemMessage(Component message) { deliver(message.getString()); }
    /**
     * broadcastToAdmins is ignored here, while the game's version also informs operators when it
     * is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { deliver(message.get().getString()); }
    /**
     * Failures get an "error: " text prefix here instead of the game's red styling.
     */
    public void sendFailure(Component message) { deliver("error: " + message.getString()); }

    private void deliver(String line) {
        if (entity instanceof ServerPlayer player) player.deliver(line);
        else console.accept("[" + textName + "] " + line);
    }
}
