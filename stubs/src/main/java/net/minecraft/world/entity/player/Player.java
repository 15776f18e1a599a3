// Stand-in for Minecraft's Player: profile, inventory, game mode, open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity implements ContainerUser {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, GameProfile profile) {
        super(level);
        setUUID(profile.id());
        this.gameProfile = profile;
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory, true, this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public NameAndId nameAndId() { return new NameAndId(gameProfile.id(), gameProfile.name()); }
    @Override public String getScoreboardName() { return gameProfile.name(); }
    public Inventory getInventory() { return inventory; }
    @Override public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
    public void setGameMode(GameType mode) { gameMode = mode; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public void closeContainer() {
        if (containerMenu == inventoryMenu) return;
        AbstractContainerMenu closing = containerMenu;
        containerMenu = inventoryMenu;
        closing.removed(this);
    }

    /**
     * Hands the stack to the level with a null position; Minecraft spawns an item entity near the
     * player and can return it.
     */
    public void drop(ItemStack stack) {
        if (!stack.isEmpty()) level().dropItem(null, stack);
    }
}
