// Example host's Forge: constructs SybeVexForge with a mod loading context, registers its subscribers and posts Forge's events (the client's too).
package example;

import dev.sybevex.forge.SybeVexForge;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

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
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.RegisterEvent;

final class ForgeLoader implements ExampleHost.Loader {
    final FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
    /** The capability providers attached to each block entity when it was made. */
    final Map<BlockEntity, Map<?, ICapabilityProvider>> capabilities = new WeakHashMap<>();
    final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();

    ForgeLoader() {
        // Forge fills ModList from the mod files it loads; here three entries with fixed versions
        // are added by hand.
        ModList.get().add("minecraft", "26.1");
        ModList.get().add("forge", "26.1.0");
        ModList.get().add("sybevex", "1.0.0");
        IEventBus modBus = context.getModEventBus();
        new SybeVexForge(context);
        for (Class<?> type : ExampleHost.classes("dev/sybevex/forge")) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null) (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        for (var registry : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU))
            modBus.post(new RegisterEvent(registry));
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.runWork();
        modBus.post(renderers);
    }

    @Override public String name() { return "forge"; }

    @Override public void started(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    @Override public void stopped(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server)); }
    @Override public void login(ServerPlayer player) { MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player)); }
    @Override public void logout(ServerPlayer player) { MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player)); }
    /**
     * No tick event is posted, whereas Forge posts server tick events on its event bus every tick.
     */
    @Override public void tick(MinecraftServer server) {}
    @Override public void reload(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null)); }

    @Override public String show(Minecraft minecraft, Screen screen) {
        ScreenEvent.Opening opening = new ScreenEvent.Opening(minecraft.gui.screen(), screen);
        // Cancellation of Opening is not checked, whereas Forge keeps the current screen when this
        // event is cancelled.
        MinecraftForge.EVENT_BUS.post(opening);
        Screen shown = opening.getNewScreen();
        minecraft.gui.setScreen(shown);
        // Only Init.Post is posted, with no Init.Pre before it as Forge has.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(shown, shown.children()::add));
        return null;
    }

    @Override public String beforeRender(Screen screen, GuiGraphicsExtractor graphics) {
        // Only Render.Pre is posted; Forge also posts Render.Post after drawing.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen));
        return null;
    }

    @Override public BlockEntityRendererProvider<?> renderer(BlockEntityType<?> type) { return renderers.getBlockEntityRenderers().get(type); }

    @Override public void created(BlockEntity entity) {
        AttachCapabilitiesEvent<BlockEntity> event = new AttachCapabilitiesEvent<>(BlockEntity.class, entity);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities.put(entity, event.getCapabilities());
    }

    @Override public ItemStack insert(ServerLevel level, BlockPos pos, ItemStack stack) {
        BlockEntity entity = level.getBlockEntity(pos);
        IItemHandler handler = capabilities.getOrDefault(entity, Map.of()).values().stream()
                .map(provider -> provider.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElse(null))
                .filter(Objects::nonNull).findFirst().orElse(null);
        for (int slot = 0; handler != null && slot < handler.getSlots() && !stack.isEmpty(); slot++) stack = handler.insertItem(slot, stack, false);
        return stack;
    }
}
