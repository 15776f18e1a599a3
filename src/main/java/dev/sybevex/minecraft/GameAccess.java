/*
 * Static helpers that wrap the Minecraft server APIs the rest of the mod needs: permission and
 * owner checks, player names, identifier command arguments, recipe results and ingredients,
 * registry and tag lookups, block loot tables, and item stack encoding to and from NBT. Most
 * methods are a single delegating call. outputs and primaryResult resolve recipe displays into
 * stacks, and blockLoot and blockLootId fall back when a block has no loot table. Methods that
 * take a MinecraftServer read its registries or its overworld level, so they need a running
 * server. The class keeps no state and cannot be instantiated.
 */
package dev.sybevex.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.tags.TagKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

public final class GameAccess {
    private GameAccess() {}

    /**
     * True when the source holds the gamemaster command permission. MarketCommands also uses this
     * as the fallback admin check when the shop runtime cannot answer.
     */
    public static boolean admin(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * Passes the player's name-and-id to the server's single-player owner check.
     */
    public static boolean isOwner(MinecraftServer server, ServerPlayer player) {
        return server.isSingleplayerOwner(player.nameAndId());
    }

    public static String playerName(ServerPlayer player) {
        return player.getGameProfile().name();
    }

    public static ArgumentType<?> idArgument() {
        return IdentifierArgument.id();
    }

    /**
     * Reads the argument registered under the exact name "item", so the command tree must declare
     * idArgument() with that name or getId throws.
     */
    public static String itemId(CommandContext<CommandSourceStack> context) {
        return IdentifierArgument.getId(context, "item").toString();
    }

    /**
     * Resolves every display of the recipe into concrete stacks, using a slot-display context
     * built from the overworld level. The results of several displays are flattened in order, so
     * the list can hold more than one stack.
     */
    public static List<ItemStack> outputs(MinecraftServer server, Recipe<?> recipe) {
        ContextMap context = SlotDisplayContext.fromLevel(server.getLevel(Level.OVERWORLD));
        return recipe.display().stream()
            .flatMap(display -> display.result().resolveForStacks(context).stream())
            .toList();
    }

    public static List<Ingredient> ingredients(Recipe<?> recipe) {
        return recipe.placementInfo().ingredients();
    }

    /**
     * Builds one default stack per item the ingredient accepts, in the ingredient's order. The
     * stacks carry the item's default components and no custom data.
     */
    public static List<ItemStack> choices(Ingredient ingredient) {
        return ingredient.items().map(holder -> new ItemStack(holder.value())).toList();
    }

    public static boolean enchantedBook(Item item) {
        return item == Items.ENCHANTED_BOOK;
    }

    /**
     * Identifier.parse throws on malformed text before the registry is consulted.
     */
    public static Item registeredItem(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    public static Block registeredBlock(Identifier id) {
        return BuiltInRegistries.BLOCK.getValue(id);
    }

    public static <T> Optional<HolderSet.Named<T>> tag(
        Registry<T> registry,
        TagKey<T> key
    ) {
        // The Optional is empty when the registry has no binding for this tag.
        return registry.get(key);
    }

    public static Registry<Biome> biomes(MinecraftServer server) {
        // lookupOrThrow throws if the server's registry access has no biome registry.
        return server.registryAccess().lookupOrThrow(Registries.BIOME);
    }

    public static Optional<Holder.Reference<Biome>> biomeHolder(
        Registry<Biome> registry,
        ResourceKey<Biome> key
    ) {
        return registry.get(key);
    }

    /**
     * Blocks with no loot table key get LootTable.EMPTY without any lookup. Other keys resolve
     * through the reloadable registries, so the result follows the currently loaded data.
     */
    public static LootTable blockLoot(MinecraftServer server, Block block) {
        return block.getLootTable()
            .map(key -> server.reloadableRegistries().getLootTable(key))
            .orElse(LootTable.EMPTY);
    }

    /**
     * Uses the same no-key fallback as blockLoot and reports it as "minecraft:empty", so the id
     * and the table agree for blocks without loot.
     */
    public static String blockLootId(Block block) {
        return block.getLootTable()
            .map(key -> key.identifier().toString())
            .orElse("minecraft:empty");
    }

    public static String recipeId(RecipeHolder<?> holder) {
        return holder.id().identifier().toString();
    }

    /**
     * Returns a result only when every resolved output has the same item, components and count.
     * For example, [2 planks, 2 planks] gives 2 planks, while [2 planks, 4 planks] or an empty
     * list gives ItemStack.EMPTY. The loop also compares the first stack with itself, which always
     * passes.
     */
    public static ItemStack primaryResult(MinecraftServer server, Recipe<?> recipe) {
        List<ItemStack> values = outputs(server, recipe);
        if (values.isEmpty()) return ItemStack.EMPTY;
        ItemStack first = values.getFirst();

        for (ItemStack value : values) {
            if (
                value.getCount() != first.getCount()
                || !ItemStack.isSameItemSameComponents(value, first)
            ) return ItemStack.EMPTY;
        }
        return first;
    }

    /**
     * The registry-aware serialization context lets registry-backed components encode. getOrThrow
     * throws instead of returning a partial tag.
     */
    public static CompoundTag encode(MinecraftServer server, ItemStack stack) {
        return ItemStack.CODEC.encodeStart(
            server.registryAccess().createSerializationContext(NbtOps.INSTANCE),
            stack
        ).getOrThrow();
    }

    /**
     * Inverse of encode. Malformed or unresolvable data throws rather than producing an empty
     * stack.
     */
    public static ItemStack decode(MinecraftServer server, CompoundTag tag) {
        return ItemStack.CODEC.parse(
            server.registryAccess().createSerializationContext(NbtOps.INSTANCE),
            tag
        ).getOrThrow();
    }

    public static Identifier keyLocation(ResourceKey<?> key) {
        return key.identifier();
    }

    public static Codec<Recipe<?>> recipeCodec() {
        return Recipe.DIRECT_CODEC;
    }
}
