// Example host's Fabric: runs the entry points of fabric.mod.json and fires Fabric API's events through their invokers.
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Reads fabric.mod.json from the classpath, registers minecraft and the mod with FabricLoader,
 * then builds each main and client entry point by reflection and runs it; the other methods fire
 * the matching Fabric API event invokers when the host reports server, player, screen or tick
 * events.
 */
final class FabricHostLoader implements ExampleHost.Loader {
    FabricHostLoader() {
        try (var in = new InputStreamReader(FabricHostLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
            FabricLoader.getInstance().addMod("minecraft", "26.1");
            FabricLoader.getInstance().addMod(mod.get("id").getAsString(), mod.get("version").getAsString());
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            // Each entry is read as a plain class name. Fabric Loader also accepts method or field
            // references and object entries that name a language adapter.
            for (JsonElement main : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(main)).onInitialize();
            for (JsonElement client : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) create(client)).onInitializeClient();
        } catch (Exception e) {
            throw new IllegalStateException("cannot load fabric.mod.json's entry points", e);
        }
    }

    private static Object create(JsonElement name) throws ReflectiveOperationException {
        return Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
    }

    @Override public String name() { return "fabric"; }

    @Override public void started(MinecraftServer server) {
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(),
                new CommandBuildContext(server.registryAccess()), Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    @Override public void stopped(MinecraftServer server) { ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server); }

    @Override public void login(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload),
                player.level().getServer());
    }

    @Override public void logout(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, player.level().getServer());
    }

    @Override public String show(Minecraft minecraft, Screen screen) {
        minecraft.gui.setScreen(screen);
        try {
            ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, screen, screen.width, screen.height);
            return null;
        } catch (ClassCastException e) {
            return needsMixins(e);
        }
    }

    @Override public String beforeRender(Screen screen, GuiGraphicsExtractor graphics) {
        try {
            // The cursor is fixed at -1,-1 and the tick delta at 1.0, where a running Fabric
            // client passes the real mouse position and frame delta.
            ScreenEvents.beforeExtract(screen).invoker().beforeExtract(screen, graphics, -1, -1, 1.0F);
            return null;
        } catch (ClassCastException e) {
            return needsMixins(e);
        }
    }

    /** Without the loader's mixin runtime a screen is not the mixin's accessor interface that the mod casts it to. */
    private static String needsMixins(ClassCastException e) { return "needs the mixin runtime: " + e.getMessage().replaceFirst(" \\(.*", ""); }

    @Override public void disconnect(Minecraft minecraft) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(minecraft.getConnection(), minecraft);
    }

    @Override public void hud(GuiGraphicsExtractor graphics) {
        HudElementRegistry.elements().forEach(attached -> attached.element().extractRenderState(graphics, DeltaTracker.ONE));
    }

    @Override public BlockEntityRendererProvider<?> renderer(BlockEntityType<?> type) { return BlockEntityRendererRegistry.get(type); }

    @Override public void tick(MinecraftServer server) { ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server); }

    @Override public void reload(MinecraftServer server) {
        // An empty ResourceManager is passed and success is always true, where Fabric passes the
        // reloaded resource manager and whether the reload succeeded.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, new ResourceManager() {}, true);
    }

    /** As a hopper pushes down: the slots open to the top face, merged up to the stack size, then setChanged. */
    @Override public ItemStack insert(ServerLevel level, BlockPos pos, ItemStack stack) {
        if (!(level.getBlockEntity(pos) instanceof WorldlyContainer box)) return stack;
        for (int slot : box.getSlotsForFace(Direction.UP)) {
            ItemStack present = box.getItem(slot);
            if (stack.isEmpty() || !box.canPlaceItemThroughFace(slot, stack, Direction.UP)
                    || !present.isEmpty() && !ItemStack.isSameItemSameComponents(present, stack)) continue;
            int moved = Math.min(stack.getCount(), box.getMaxStackSize(stack) - present.getCount());
            if (moved <= 0) continue;
            box.setItem(slot, stack.copyWithCount(present.getCount() + moved));
            stack = stack.copyWithCount(stack.getCount() - moved);
            box.setChanged();
        }
        return stack;
    }
}
