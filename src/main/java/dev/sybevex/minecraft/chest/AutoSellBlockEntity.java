/*
 * A block entity for a 27-slot chest that sells its sellable contents into the shop's internal
 * economy store and keeps its inventory in step with a checkpoint row held by that store. Each
 * sale builds a SalePlan from the slots, saves what is left as compressed NBT in Base64, and
 * commits it with sellChest under the current revision. It then adopts the revision and total that
 * come back. reconcile checks the local revision, owner and location against the stored row before
 * reads, sales, hopper access and removal. It reloads items when the store is ahead and sets
 * failed on any conflict. The server tick runs once every 20 game ticks per chest, prunes viewers
 * and runs automatic sales, while the client only animates the lid from the viewer counts it
 * receives.
 */
package dev.sybevex.minecraft.chest;

import dev.sybevex.core.ChestSale;
import dev.sybevex.core.Money;
import dev.sybevex.core.Product;
import dev.sybevex.core.SalePlan;
import dev.sybevex.minecraft.I18n;
import dev.sybevex.minecraft.SharedContent;
import dev.sybevex.minecraft.ShopRuntime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.ChestLidController;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class AutoSellBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, LidBlockEntity {
    /**
     * Every slot index from 0 to 26 is offered to every face; getSlotsForFace hands out a clone,
     * so callers cannot change this shared array.
     */
    private static final int[] SLOTS = IntStream.range(0, 27).toArray();
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    /**
     * chestId is random for a new chest and is replaced by the stored ChestId on load; it is the
     * key of the store row. owner stays null until assignOwner, and while it is null reconcile
     * does nothing and unlocked is false on the server.
     */
    private UUID chestId = UUID.randomUUID(), owner;
    /**
     * revision equals the store row's revision after each commit or recovery. lastAutomaticCheck
     * starts one second in the past, so the first automatic sale is not held back, and it is never
     * saved.
     */
    private long revision, lastSale, lastAutomaticCheck = System.nanoTime() - 1_000_000_000L;
    /**
     * automatic mirrors the block's AUTOMATIC property. failed is not written by saveAdditional,
     * so a reloaded chest starts unpaused and reconcile checks it again.
     */
    private boolean automatic, failed;
    private int viewers;
    private final ChestLidController lid = new ChestLidController();
    /**
     * Holds the UUIDs of non-spectator players with this chest open; as a set, one player opening
     * twice is counted once, and its size is the viewer count sent to clients.
     */
    private final Set<UUID> watching = new HashSet<>();

    public AutoSellBlockEntity(BlockPos p, BlockState s) {
        super(SharedContent.CHEST_ENTITY.get(), p, s);
    }

    @Override protected Component getDefaultName() { return Component.translatable("block.sybevex.autosell_chest"); }
    @Override protected AbstractContainerMenu createMenu(int id, Inventory inv) {
        return new AutoSellMenu(id, inv, this);
    }
    /**
     * Reconciles first, so the base container sees contents restored from the store; this can
     * throw IllegalStateException on a checkpoint conflict.
     */
    @Override protected NonNullList<ItemStack> getItems() { reconcile(); return items; }
    @Override protected void setItems(NonNullList<ItemStack> value) { items = value; }
    @Override public int getContainerSize() { return 27; }
    private ShopRuntime shop() { return ShopRuntime.get(Objects.requireNonNull(level).getServer()); }
    private String location() { return level.dimension().identifier() + "@" + worldPosition.getX() + ":" + worldPosition.getY() + ":" + worldPosition.getZ(); }
    public boolean automatic() { return automatic; }
    public long lastSale() { return lastSale; }
    public boolean failed() { return failed; }

    public void assignOwner(ServerPlayer player) { owner = player.getUUID(); setChanged(); }

    /**
     * Each failed check throws IllegalArgumentException with a player-facing message; tick treats
     * these as temporary and ignores them. Creative mode is refused only when shop policies are
     * enabled.
     */
    public void requireOwner(ServerPlayer player) {
        if (owner == null || !owner.equals(player.getUUID())) {
            throw new IllegalArgumentException("Este cofre pertenece a otro jugador.");
        }
        if (!shop().allowed(player.createCommandSourceStack(), "sybevex.use")) {
            throw new IllegalArgumentException("Sin permiso.");
        }
        if (!player.isAlive() || player.isSpectator() || shop().policiesEnabled() && player.isCreative()) {
            throw new IllegalArgumentException("Comercia en supervivencia o aventura.");
        }
        if (shop().economy() != shop().store) {
            throw new IllegalArgumentException("El cofre requiere la economia interna.");
        }
        if (shop().store.locked(owner)) {
            throw new IllegalArgumentException("Cuenta bloqueada; contacta a un admin.");
        }
        if (failed) {
            throw new IllegalArgumentException("Cofre pausado por un error; revisa el registro del servidor.");
        }
    }

    /**
     * Always true on the client or without a level, so client-side checks never block. Because &&
     * binds tighter than ||, the server needs an owner, no failure, an unpaused shop, an unlocked
     * account and the internal economy.
     */
    public boolean unlocked() {
        return level == null || level.isClientSide() || owner != null
                && !failed && !shop().shopPaused() && !shop().store.locked(owner)
                && shop().economy() == shop().store;
    }

    public void reconcile() {
        if (level == null || level.isClientSide() || owner == null) return;
        ChestSale row = shop().store.chestSale(chestId);
        if (row == null) {
            // A nonzero revision without a stored row is an integrity conflict and must fail closed;
            // first use starts at revision zero.
            if (revision != 0) {
                failed = true;
                throw new IllegalStateException("Chest checkpoint mismatch; contact an administrator.");
            }
            return;
        }
        // The row must name the same owner and the same dimension and coordinates; a local
        // revision ahead of the stored one is also treated as a conflict.
        if (!row.owner().equals(owner) || !row.location().equals(location()) || revision > row.revision()) {
            failed = true;
            throw new IllegalStateException("Chest checkpoint mismatch; contact an administrator.");
        }
        // The store is ahead, for example local revision 3 against row revision 5, so the items
        // are rebuilt from the row's NBT, read with a quota of 2,097,152 bytes.
        if (revision < row.revision()) {
            try {
                CompoundTag tag = NbtIo.readCompressed(
                        new ByteArrayInputStream(Base64.getDecoder().decode(row.inventory())),
                        NbtAccounter.create(2_097_152));
                NonNullList<ItemStack> loaded = NonNullList.withSize(27, ItemStack.EMPTY);
                InventoryTags.load(level.registryAccess(), tag, loaded);
                // items is replaced only after the whole load succeeds, so a failed decode leaves
                // the current contents in place.
                items = loaded;
                revision = row.revision();
                lastSale = row.total();
                setChanged();
            } catch (IOException | RuntimeException e) {
                failed = true;
                throw new IllegalStateException("Cannot recover chest inventory; preserve the world backup.", e);
            }
        }
    }

    private boolean sellable(ItemStack stack) {
        // A stack sells only if it is not empty, the shop accepts it, and its item is enabled in
        // this world.
        if (stack.isEmpty() || !shop().safeForShop(stack) || !stack.getItem().isEnabled(level.enabledFeatures())) {
            return false;
        }
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        Product product = shop().product(id);
        // With policies on, the stack's components must match a fresh stack of the same item, so a
        // named or enchanted copy stays in the chest.
        return product.sellEnabled() && product.sell() > 0
                && (!shop().policiesEnabled()
                        || ItemStack.isSameItemSameComponents(stack, new ItemStack(stack.getItem())));
    }

    public long saleValue() {
        if (level == null || level.isClientSide()) return 0;
        // Reconciles first so the value shown reflects any contents restored from the store.
        reconcile();
        return plan().total();
    }

    /**
     * ids stays null for unsellable slots while quantities carries every slot's count, so the plan
     * gets full slot positions; products holds one entry per distinct item id.
     */
    private SalePlan plan() {
        String[] ids = new String[27];
        int[] quantities = new int[27];
        HashMap<String, Product> products = new HashMap<>();
        for (int index = 0; index < 27; index++) {
            ItemStack stack = items.get(index);
            quantities[index] = stack.getCount();
            if (sellable(stack)) {
                String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                ids[index] = id;
                products.put(id, shop().product(id));
            }
        }
        // The most the owner may be credited: the room left below Money.MAX in their balance,
        // capped by the seller's available amount when policies are on. For example, room 500 and
        // available 200 gives 200. It is 0 without an owner or while the shop is paused.
        long allocation = owner == null || shop().shopPaused() ? 0
                : Math.min(Money.MAX - shop().economy().balance(owner),
                        shop().policiesEnabled() ? shop().seller(owner).available() : Money.MAX);
        return SalePlan.plan(ids, quantities, products, allocation);
    }

    public int saleQuantity() { return level == null || level.isClientSide() ? 0 : plan().quantity(); }

    /**
     * A null player means an automatic sale from tick, which skips the owner checks; unlocked is
     * still required.
     */
    public void sell(ServerPlayer player) throws IOException {
        if (player != null) requireOwner(player);
        if (!unlocked()) return;
        shop().thread();
        reconcile();
        SalePlan sale = plan();
        long total = sale.total();
        // With nothing to sell, no commit happens and the revision stays as it is.
        if (total == 0) return;
        NonNullList<ItemStack> remaining = NonNullList.withSize(27, ItemStack.EMPTY);
        int[] quantities = sale.remaining();
        // Each slot keeps a copy of its stack at the count the plan leaves; slots with nothing
        // left stay empty.
        for (int index = 0; index < 27; index++) {
            if (quantities[index] > 0) remaining.set(index, items.get(index).copyWithCount(quantities[index]));
        }
        CompoundTag tag = InventoryTags.save(level.registryAccess(), remaining);
        var bytes = new ByteArrayOutputStream();
        NbtIo.writeCompressed(tag, bytes);
        // The store commit comes before any local change, so if sellChest throws, items and
        // revision stay as they were. The current revision is passed with the new inventory.
        ChestSale committed = shop().store.sellChest(chestId, owner, location(), revision, total,
                Base64.getEncoder().encodeToString(bytes.toByteArray()));
        items = remaining;
        revision = committed.revision();
        lastSale = committed.total();
        setChanged();
        // Contents changed, so comparators reading this chest are updated.
        level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        if (player != null) {
            player.sendSystemMessage(I18n.component(player, "Cofre: venta completada por %s.", Money.format(total)));
        }
    }

    public void toggle(ServerPlayer player) {
        requireOwner(player);
        automatic = !automatic;
        // Flag 3 updates neighbours and sends the new AUTOMATIC state to clients.
        level.setBlock(worldPosition, getBlockState().setValue(AutoSellBlock.AUTOMATIC, automatic), 3);
        setChanged();
    }

    @Override public boolean stillValid(Player player) {
        // The menu closes once the chest locks or if anyone but the owner has it open.
        return unlocked() && owner != null && owner.equals(player.getUUID()) && super.stillValid(player);
    }

    private void reconcileQuietly() {
        try {
            reconcile();
        } catch (IllegalStateException ignored) {
            // Hoppers ask through the faces inside the level tick: the mismatch has set failed, so unlocked() closes them.
        }
    }

    /**
     * The slot and stack are ignored; any item may go in while the chest is unlocked.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { reconcileQuietly(); return unlocked(); }
    @Override public int[] getSlotsForFace(Direction face) { reconcileQuietly(); return unlocked() ? SLOTS.clone() : new int[0]; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction face) {
        return canPlaceItem(slot, stack);
    }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction face) { reconcileQuietly(); return unlocked(); }

    @Override public void startOpen(ContainerUser user) {
        // Spectators are not counted, and the count changes only when the set actually changes.
        if (user instanceof Player player && !player.isSpectator() && watching.add(player.getUUID())) {
            updateViewers(watching.size());
        }
    }

    @Override public void stopOpen(ContainerUser user) {
        if (user instanceof Player player && watching.remove(player.getUUID())) updateViewers(watching.size());
    }

    /**
     * Records the count on both sides. On the server it sends block event 1, which triggerEvent on
     * clients uses to move the lid.
     */
    private void updateViewers(int count) {
        int old = viewers;
        viewers = count;
        if (level == null || level.isClientSide()) return;
        level.blockEvent(worldPosition, getBlockState().getBlock(), 1, count);
        // Sound and game event fire only when crossing zero: 0 to 1 plays the open sound, 1 to 2
        // plays nothing, and 1 to 0 plays the close sound.
        if (old == 0 != (count == 0)) {
            level.playSound(null, worldPosition, count > 0 ? SoundEvents.CHEST_OPEN : SoundEvents.CHEST_CLOSE,
                    SoundSource.BLOCKS, 0.5F, 0.9F + level.getRandom().nextFloat() * 0.1F);
            level.gameEvent(count > 0 ? GameEvent.CONTAINER_OPEN : GameEvent.CONTAINER_CLOSE,
                    worldPosition, GameEvent.Context.of(null, getBlockState()));
        }
    }

    @Override public boolean triggerEvent(int id, int type) {
        if (id == 1) {
            viewers = type;
            lid.shouldBeOpen(type > 0);
            return true;
        }
        return super.triggerEvent(id, type);
    }

    @Override public float getOpenNess(float partialTick) { return lid.getOpenness(partialTick); }
    /**
     * Clients get only the viewer count, which is enough to draw the lid; the inventory is not
     * sent.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag(); tag.putInt("Viewers", viewers); return tag;
    }
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        viewers = tag.getIntOr("Viewers", 0); lid.shouldBeOpen(viewers > 0);
    }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, AutoSellBlockEntity self) {
        if (level.isClientSide()) {
            self.lid.tickLid();
            return;
        }
        // Runs only when game time modulo 20 equals the position's remainder, which spreads chests
        // across ticks; floorMod keeps that remainder non-negative for negative packed positions.
        if (level.getGameTime() % 20 != Math.floorMod(pos.asLong(), 20)) return;
        try {
            self.reconcile();
            // Drops watchers who are offline or whose open menu is not an AutoSellMenu for this
            // chest, so stale entries are cleared.
            self.watching.removeIf(id -> {
                Player watcher = level.getPlayerByUUID(id);
                return !(watcher instanceof ServerPlayer player) || !(player.containerMenu instanceof AutoSellMenu menu) ||
                        !menu.belongsTo(self);
            });
            if (self.viewers != self.watching.size()) self.updateViewers(self.watching.size());
            if (!self.automatic || !self.unlocked()) return;
            // An online owner is checked again, so a lost permission or mode change skips the
            // sale; an offline owner is not checked.
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(self.owner);
            if (owner != null) {
                self.requireOwner(owner);
            }
            // A wall-clock limit of at least one second between automatic sales, on top of the
            // 20-tick gate.
            long now = System.nanoTime();
            if (now - self.lastAutomaticCheck < 1_000_000_000L) return;
            self.lastAutomaticCheck = now;
            self.sell(null);
        } catch (IllegalArgumentException ignored) {
            // Temporary eligibility loss, such as owner mode changes; checkpoint is intact.
        } catch (Exception e) {
            // Any other error, including a checkpoint conflict from reconcile, pauses the chest
            // and is logged with its position.
            self.failed = true;
            ShopRuntime.LOG.error("Auto-sell chest paused at {}", pos, e);
        }
    }

    @Override public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !level.isClientSide()) {
            // Reconciles before dropping so the items dropped are the ones the store last
            // committed.
            reconcile();
            Containers.dropContents(level, pos, this);
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.store("ChestId", UUIDUtil.CODEC, chestId);
        if (owner != null) output.store("Owner", UUIDUtil.CODEC, owner);
        output.putLong("SaleRevision", revision);
        output.putLong("LastSale", lastSale);
        // CreditScale 10 marks lastSale as being in current money units.
        output.putInt("CreditScale", 10);
        output.putBoolean("Automatic", automatic);
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items = NonNullList.withSize(27, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // A save without ChestId keeps the random id made at construction.
        chestId = input.read("ChestId", UUIDUtil.CODEC).orElse(chestId);
        owner = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        revision = input.getLongOr("SaleRevision", 0);
        lastSale = input.getLongOr("LastSale", 0);
        // A missing or different scale is read as an older unit, and lastSale is converted with
        // Money.fromLegacy.
        if (input.getIntOr("CreditScale", 0) != 10) lastSale = Money.fromLegacy(lastSale);
        automatic = input.getBooleanOr("Automatic", false);
        // On the client the Viewers key comes from getUpdateTag and sets the lid at once.
        if (level != null && level.isClientSide()) { viewers = input.getIntOr("Viewers", 0); lid.shouldBeOpen(viewers > 0); }
    }
}
