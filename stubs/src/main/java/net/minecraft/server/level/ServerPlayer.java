// Stand-in for Minecraft's ServerPlayer: a joined player with menus, messages and saves.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ServerPlayer extends Player {
    /** Sees every line a player gets: "TEXT", "error: TEXT" (command failure) or "disconnected: TEXT". */
    public static BiConsumer<ServerPlayer, String> messageHook = (player, line) -> {};
    /** Sees each menu the player opens or closes, as the client is told of it. */
    public static Consumer<ServerPlayer> menuHook = player -> {};

    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final List<String> messages = new ArrayList<>();
    private final ClientInformation clientInformation;
    private Component menuTitle = Component.empty();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
        this.server = server;
        this.clientInformation = information;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public ClientInformation clientInformation() { return clientInformation; }
    public PlayerAdvancements getAdvancements() { return advancements; }
    public List<String> messages() { return messages; }
    public Component menuTitle() { return menuTitle; }

    public PermissionSet permissions() {
        // Any op gets level 4 here; Minecraft uses the permission level stored for that op.
        return server.getPlayerList().isOp(nameAndId()) ? PermissionSet.forLevel(4) : PermissionSet.NO_PERMISSIONS;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getScoreboardName(), permissions());
    }

    /**
     * Keeps only the plain text, so styling is lost; Minecraft sends the whole component to the
     * client.
     */
    public void sendSystemMessage(Component message) { deliver(message.getString()); }

    public void deliver(String line) {
        messages.add(line);
        messageHook.accept(this, line);
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        menu.broadcastFullState();
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        menuHook.accept(this);
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        AbstractContainerMenu open = containerMenu;
        super.closeContainer();
        if (open != containerMenu) menuHook.accept(this);
    }

    public void tick() {
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) closeContainer();
    }

    public void saveWithoutId(ValueOutput output) {
        // Saves only the main inventory and the selected slot; Minecraft also saves position,
        // health, abilities and more.
        ContainerHelper.saveAllItems(output, getInventory().getNonEquipmentItems());
        output.putInt("SelectedItemSlot", getInventory().getSelectedSlot());
    }

    public void load(ValueInput input) {
        ContainerHelper.loadAllItems(input, getInventory().getNonEquipmentItems());
        getInventory().setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
    }
}
