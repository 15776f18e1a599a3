// Example host's NeoForge: constructs SybeVexNeoForge with a real mod bus, registers its client subscribers and posts NeoForge's events.
package example;

import dev.sybevex.neoforge.SybeVexNeoForge;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

final class NeoForgeLoader implements ExampleHost.Loader {
    final IEventBus modBus = BusBuilder.builder().build();
    final RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
    final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    final RegisterGuiLayersEvent layers = new RegisterGuiLayersEvent();

    NeoForgeLoader() {
        ModList.get().addMod("minecraft", "26.1");
        ModList.get().addMod("neoforge", "26.1.0");
        ModList.get().addMod("sybevex", "1.0.0");
        new SybeVexNeoForge(modBus);
        for (var registry : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU))
            modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(capabilities);
        for (Class<?> type : ExampleHost.classes("dev/sybevex/neoforge/client")) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !List.of(subscriber.value()).contains(Dist.CLIENT)) continue;
            modBus.register(type);
            NeoForge.EVENT_BUS.register(type);
        }
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(renderers);
        modBus.post(layers);
    }

    @Override public String show(Minecraft minecraft, Screen screen) {
        // Only ScreenEvent.Opening and ScreenEvent.Init.Post are posted for a shown screen,
        // whereas NeoForge also posts ScreenEvent.Init.Pre.
        ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(minecraft.gui.screen(), screen));
        if (opening.isCanceled()) return null;
        Screen shown = opening.getNewScreen();
        minecraft.gui.setScreen(shown);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(shown, shown.children()::add));
        return null;
    }

    @Override public String beforeRender(Screen screen, GuiGraphicsExtractor graphics) {
        // Only the pre-render event is posted, whereas NeoForge also posts ScreenEvent.Render.Post
        // after the screen is drawn.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen));
        return null;
    }

    @Override public void disconnect(Minecraft minecraft) { NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut()); }
    /**
     * Each registered layer is drawn with a delta fixed at one tick, whereas the game passes the
     * real partial tick of the frame.
     */
    @Override public void hud(GuiGraphicsExtractor graphics) { layers.getLayers().values().forEach(layer -> layer.render(graphics, DeltaTracker.ONE)); }
    @Override public BlockEntityRendererProvider<?> renderer(BlockEntityType<?> type) { return renderers.getBlockEntityRenderers().get(type); }

    @Override public String name() { return "neoforge"; }

    @Override public void started(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    @Override public void stopped(MinecraftServer server) { NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server)); }
    @Override public void login(ServerPlayer player) { NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player)); }
    @Override public void logout(ServerPlayer player) { NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player)); }

    @Override public void tick(MinecraftServer server) {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
    }

    @Override public ItemStack insert(ServerLevel level, BlockPos pos, ItemStack stack) {
        BlockEntity entity = level.getBlockEntity(pos);
        IItemHandler handler = entity == null ? null : Capabilities.Item.BLOCK.getCapability(entity.getType(), entity, Direction.UP);
        for (int slot = 0; handler != null && slot < handler.getSlots() && !stack.isEmpty(); slot++) stack = handler.insertItem(slot, stack, false);
        return stack;
    }

    @Override public void reload(MinecraftServer server) { NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null)); }
}
