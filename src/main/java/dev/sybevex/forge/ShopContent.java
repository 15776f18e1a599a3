/*
 * Registers the sybevex auto-sell chest (its block, block item, block entity type and menu type)
 * through four deferred registers, and exposes them to shared code as lazy suppliers. register
 * wires everything up: it hands the suppliers to SharedContent, attaches each register to the mod
 * event bus, and listens on the global Forge bus for capability attachment. For every
 * AutoSellBlockEntity, capabilities attaches a provider that exposes one side-aware item handler
 * per face and invalidates them together.
 */
package dev.sybevex.forge;

import dev.sybevex.minecraft.SharedContent;
import dev.sybevex.minecraft.chest.AutoSellBlock;
import dev.sybevex.minecraft.chest.AutoSellBlockEntity;
import dev.sybevex.minecraft.chest.AutoSellMenu;

import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.SidedInvWrapper;
import net.minecraftforge.registries.DeferredRegister;

/**
 * Static holder with a private constructor, so it is never instantiated.
 */
public final class ShopContent {
  private static final DeferredRegister<Block> BLOCKS =
      DeferredRegister.create(Registries.BLOCK, "sybevex");
  private static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create(Registries.ITEM, "sybevex");
  private static final DeferredRegister<BlockEntityType<?>> ENTITIES =
      DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "sybevex");
  private static final DeferredRegister<MenuType<?>> MENUS =
      DeferredRegister.create(Registries.MENU, "sybevex");
  /**
   * Built lazily by the register. It uses wood sounds, a strength of 2.5 and no occlusion, so
   * neighbouring faces still render through it.
   */
  public static final Supplier<AutoSellBlock> CHEST = BLOCKS.register("autosell_chest", () -> new AutoSellBlock(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("sybevex", "autosell_chest"))).strength(2.5F).sound(SoundType.WOOD).noOcclusion()));
  /**
   * Calls CHEST.get() inside the factory, so it only works once the block registry has filled that
   * supplier.
   */
  public static final Supplier<Item> CHEST_ITEM = ITEMS.register("autosell_chest", () -> new BlockItem(CHEST.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("sybevex", "autosell_chest"))).stacksTo(64)));
  /**
   * The valid-block set holds only the chest block, so this entity type belongs to that block
   * alone.
   */
  public static final Supplier<BlockEntityType<AutoSellBlockEntity>> CHEST_ENTITY = ENTITIES.register("autosell_chest", () -> new BlockEntityType<>(AutoSellBlockEntity::new, Set.of(CHEST.get())));
  public static final Supplier<MenuType<AutoSellMenu>> CHEST_MENU = MENUS.register("autosell_chest", () -> new MenuType<>(AutoSellMenu::new, FeatureFlags.DEFAULT_FLAGS));

  private ShopContent() {}

  public static void register(IEventBus bus) {
    // Binding happens before the registers are attached to the bus. This is fine because the
    // suppliers are only resolved later, when shared code calls get.
    SharedContent.bind(CHEST, CHEST_ITEM, CHEST_ENTITY, CHEST_MENU);
    BLOCKS.register(bus);
    ITEMS.register(bus);
    ENTITIES.register(bus);
    MENUS.register(bus);
    // The generic filter restricts the listener to block-entity capability events. Because the
    // listener goes on the global Forge bus rather than the mod bus, it fires for every block
    // entity that is created.
    MinecraftForge.EVENT_BUS.addGenericListener(BlockEntity.class, ShopContent::capabilities);
  }

  /**
   * Any block entity that is not an AutoSellBlockEntity is left untouched.
   */
  private static void capabilities(AttachCapabilitiesEvent<BlockEntity> event) {
    if (!(event.getObject() instanceof AutoSellBlockEntity chest)) return;
    var provider = new ICapabilityProvider() {
      // Index i holds a SidedInvWrapper for Direction.from3DDataValue(i), covering all six faces.
      // The wrapper is only built when its LazyOptional is first resolved.
      private final LazyOptional<IItemHandler>[] handlers = IntStream.range(0, 6)
          .mapToObj(index -> LazyOptional.of(() -> new SidedInvWrapper(chest, Direction.from3DDataValue(index)))).toArray(LazyOptional[]::new);
      @Override
      public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // Non-item capabilities get an empty optional. A null side, meaning an unsided query, is
        // served by index 1, the UP face.
        return capability == ForgeCapabilities.ITEM_HANDLER ? handlers[side == null ? 1 : side.get3DDataValue()].cast() : LazyOptional.empty();
      }
      // All six optionals are invalidated together, so cached handlers held elsewhere stop
      // resolving.
      void invalidate() { for (LazyOptional<IItemHandler> handler : handlers) handler.invalidate(); }
    };
    event.addCapability(Identifier.fromNamespaceAndPath("sybevex", "chest_inventory"), provider);
    // The listener runs when the entity's capabilities are invalidated, for example when the chest
    // is removed.
    event.addListener(provider::invalidate);
  }
}
