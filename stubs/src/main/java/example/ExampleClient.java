// Example host's client: the in-process Minecraft client of the current player, its screens, HUD and block-entity renderers.
package example;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

/** One client per server: a gui of 427 x 240, a client level mirroring the overworld's blocks, the player the host acts as. */
final class ExampleClient {
    private final ExampleHost.Loader loader;
    private final MinecraftServer server;
    private final Consumer<String> out;
    private final Minecraft minecraft;
    private final Level level;
    /** What the current screen needs that the host lacks (the loader's note), or null. */
    private String note;

    ExampleClient(ExampleHost.Loader loader, MinecraftServer server, Path gameDirectory, Consumer<String> out) {
        this.loader = loader;
        this.server = server;
        this.out = out;
        minecraft = new Minecraft(gameDirectory.toFile(), 427, 240);
        level = new Level(Level.OVERWORLD, true, server.registryAccess());
        server.overworld().clientLevels.add(level);
        ServerPlayer.menuHook = this::menuChanged;
        sync();
    }

    /** The client leaves the server and plays as this player (null: nobody); its connection advertises the commands that player may use. */
    void play(ServerPlayer player) {
        if (minecraft.player != null) loader.disconnect(minecraft);
        minecraft.gui.setScreen(null);
        minecraft.player = null;
        minecraft.gameMode = null;
        if (player == null) return;
        CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
        advertise(server.getCommands().getDispatcher().getRoot(), commands.getRoot(), player.createCommandSourceStack());
        ClientPacketListener connection = new ClientPacketListener(player, commands,
                command -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command));
        minecraft.player = new LocalPlayer(level, player.getGameProfile(), connection);
        minecraft.gameMode = new MultiPlayerGameMode(connection);
        menuChanged(player);
    }

    /** Copies the nodes whose requirement the source meets, as the server sends its command tree to a player. */
    private static <S> void advertise(CommandNode<S> from, CommandNode<S> to, S source) {
        for (CommandNode<S> child : from.getChildren()) {
            if (!child.canUse(source)) continue;
            CommandNode<S> copy = child instanceof ArgumentCommandNode<S, ?> argument ? argument(argument)
                    : new LiteralCommandNode<>(child.getName(), child.getCommand(), s -> true);
            to.addChild(copy);
            advertise(child, copy, source);
        }
    }

    private static <S, T> CommandNode<S> argument(ArgumentCommandNode<S, T> node) {
        return new ArgumentCommandNode<>(node.getName(), node.getType(), node.getCommand(), s -> true, node.getCustomSuggestions());
    }

    /** A menu opened or closed on the server: the client player's screen follows it. */
    private void menuChanged(ServerPlayer player) {
        if (minecraft.getConnection() == null || minecraft.getConnection().serverPlayer() != player) return;
        minecraft.player.containerMenu = player.containerMenu;
        if (player.containerMenu == player.inventoryMenu) minecraft.gui.setScreen(null);
        else MenuScreens.create(player.containerMenu.getType(), player.containerMenu, minecraft.player.getInventory(), player.menuTitle())
                .ifPresent(this::show);
    }

    private void show(Screen screen) { note = loader.show(minecraft, screen); }

    /** The inventory key: closes an open menu and opens the inventory screen. */
    void inventory() {
        LocalPlayer player = ExampleHost.require(minecraft.player, "no player");
        player.closeContainer();
        show(new InventoryScreen(player));
    }

    void press(String label) {
        Screen screen = ExampleHost.require(minecraft.gui.screen(), "no screen");
        render(screen);
        // Calls onPress directly on the first visible, active button whose label text matches; in
        // Minecraft a button reacts to a mouse click within its bounds instead.
        for (GuiEventListener child : List.copyOf(screen.children()))
            if (child instanceof Button button && button.visible && button.active && button.getMessage().getString().equals(label)) {
                button.onPress();
                return;
            }
        throw new IllegalArgumentException("no visible, active widget \"" + label + "\"");
    }

    private GuiGraphicsExtractor render(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.gui.width, minecraft.gui.height);
        String failed = loader.beforeRender(screen, graphics);
        if (failed != null) note = failed;
        screen.extractRenderState(graphics, -1, -1, 1.0F);
        return graphics;
    }

    /** Prints the screen (widgets and text), the HUD, and each block entity through its renderer. */
    void print() {
        String name = "[" + (minecraft.player == null ? "client" : minecraft.player.getScoreboardName()) + "] screen";
        Screen screen = minecraft.gui.screen();
        if (screen == null) out.accept(name + ": none");
        else {
            GuiGraphicsExtractor graphics = render(screen);
            out.accept(name + " " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
            if (note != null) out.accept("  (" + note + ")");
            for (GuiEventListener child : screen.children())
                if (child instanceof AbstractWidget w) out.accept(String.format(Locale.ROOT, "  widget \"%s\" at %d,%d %dx%d%s%s",
                        w.getMessage().getString(), w.getX(), w.getY(), w.getWidth(), w.getHeight(),
                        w.visible ? "" : " hidden", w.active ? "" : " inactive"));
            graphics.lines().stream().filter(line -> line.startsWith("text ")).forEach(line -> out.accept("  " + line));
        }
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor(minecraft.gui.width, minecraft.gui.height);
        loader.hud(hud);
        hud.lines().stream().filter(line -> line.startsWith("text ")).forEach(line -> out.accept("  hud " + line));
        sync();
        for (BlockPos pos : level.positions()) {
            BlockEntity entity = level.getBlockEntity(pos);
            // A renderer is created anew from its provider for each entity on every print, whereas
            // Minecraft creates block entity renderers once when resources load.
            BlockEntityRendererProvider<?> provider = entity == null ? null : loader.renderer(entity.getType());
            if (provider == null) continue;
            SubmitNodeCollector collector = new SubmitNodeCollector();
            draw(provider, entity, collector);
            out.accept(String.format(Locale.ROOT, "  %s at %d,%d,%d%s", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(entity.getType()),
                    pos.getX(), pos.getY(), pos.getZ(), entity instanceof LidBlockEntity lid ? String.format(Locale.ROOT, " lid %.2f", lid.getOpenNess(1.0F)) : ""));
            collector.lines().forEach(line -> out.accept("    " + line));
        }
    }

    @SuppressWarnings("unchecked")
    private void draw(BlockEntityRendererProvider<?> provider, BlockEntity entity, SubmitNodeCollector collector) {
        ((BlockEntityRendererProvider<BlockEntity>) provider).create(new BlockEntityRendererProvider.Context(minecraft.font))
                .render(entity, 1.0F, collector);
    }

    /** A client tick: the client level's block entities tick (the chest lid moves). */
    void tick() {
        sync();
        level.tick();
    }

    /** Mirrors the overworld's blocks; a new client block entity loads the server entity's update tag, as chunk data carries it. */
    void sync() {
        Level from = server.overworld();
        for (BlockPos pos : level.positions()) if (from.getBlockState(pos).is(Blocks.AIR)) level.removeBlock(pos, false);
        for (BlockPos pos : from.positions()) {
            BlockState state = from.getBlockState(pos), mirrored = level.getBlockState(pos);
            if (state.getBlock() == mirrored.getBlock() && state.getValues().equals(mirrored.getValues())) continue;
            BlockEntity before = level.getBlockEntity(pos);
            level.setBlock(pos, state, 3);
            BlockEntity made = level.getBlockEntity(pos), source = from.getBlockEntity(pos);
            // Entity data is copied only when a block changes and the client entity is new, so
            // later data changes on a server entity whose state stays the same are not mirrored;
            // Minecraft sends those as separate block entity data updates.
            if (made != null && made != before && source != null) made.loadWithComponents(TagValueInput.create(
                    new ProblemReporter.Collector(), server.registryAccess(), source.getUpdateTag(server.registryAccess())));
        }
    }
}
