// Example host: plays the game's part (content, loader, events, players) for the stand-ins, one input line at a time.
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;

/**
 * Started as {@code ExampleHost LOADER [WORLD] [CONTENT]}: builds the game from the content file once per
 * process, loads SybeVex through the loader's entry class, starts a server on the world folder and reads
 * one action per line from standard input. Tests drive the same class through {@link #line(String)}.
 */
public final class ExampleHost {
    /** The game is built and the mod loaded once per process, as in a real client; servers come and go. */
    private static Game game;

    private final Consumer<String> out;
    private final Path world;
    private final MinecraftServer server;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final ExampleClient client;
    private ServerPlayer current;
    private boolean running = true;

    public ExampleHost(String loader, Path world, Path content, Consumer<String> out) throws IOException {
        this.out = out;
        this.world = world;
        if (game == null) game = new Game(loader, content);
        else if (!game.loader.name().equals(loader)) throw new IllegalStateException("One loader per process: " + game.loader.name());
        ServerPlayer.messageHook = (player, text) -> out.accept("[" + player.getScoreboardName() + "] " + text);
        CommandSourceStack.console = out;
        Files.createDirectories(world);
        server = new MinecraftServer(world, game.registries, game.worldData(world), game.recipes, game.loot, game.advancements);
        loadBlocks();
        game.loader.started(server);
        client = new ExampleClient(game.loader, server, world.toAbsolutePath().resolveSibling("client"), out);
    }

    public MinecraftServer server() { return server; }
    public ServerPlayer player(String name) { return players.get(name); }
    public boolean running() { return running; }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) throw new IllegalArgumentException("Usage: ExampleHost neoforge|forge|fabric [WORLD] [CONTENT]");
        Path world = args.length > 1 ? Path.of(args[1]) : Files.createTempDirectory("sybevex").resolve("world");
        Path content = args.length > 2 ? Path.of(args[2]) : null;
        ExampleHost host = new ExampleHost(args[0].toLowerCase(Locale.ROOT), world, content, System.out::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String text; host.running() && (text = input.readLine()) != null; ) if (!text.isBlank()) host.line(text.strip());
        if (host.running()) host.line("quit");
    }

    /** One action of the current player (or of the host), echoed and followed by what it caused. */
    public void line(String text) {
        out.accept("> " + text);
        String[] w = text.split(" ");
        AbstractContainerMenu before = current == null ? null : current.containerMenu;
        List<String> shown = before == null ? List.of() : menuLines(current);
        boolean menuAction = false;
        try {
            switch (w[0]) {
                case "join" -> join(w);
                case "as" -> client.play(current = require(players.get(w[1]), "no such player: " + w[1]));
                case "leave" -> leave(require(current, "no player"));
                case "click" -> {
                    menuAction = true;
                    ServerPlayer player = require(current, "no player");
                    ContainerInput input = w.length > 2 && w[2].equals("shift") ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP;
                    if (player.containerMenu.stillValid(player))
                        player.containerMenu.clicked(Integer.parseInt(w[1]), w.length > 2 && w[2].equals("right") ? 1 : 0, input, player);
                    player.containerMenu.broadcastChanges();
                }
                case "inventory" -> client.inventory();
                case "screen" -> client.print();
                case "press" -> {
                    menuAction = true;
                    client.press(text.substring(text.indexOf(' ') + 1));
                }
                case "button" -> {
                    menuAction = true;
                    ServerPlayer player = require(current, "no player");
                    if (player.containerMenu.stillValid(player)) player.containerMenu.clickMenuButton(player, Integer.parseInt(w[1]));
                    player.containerMenu.broadcastChanges();
                }
                case "type" -> {
                    menuAction = true;
                    ServerPlayer player = require(current, "no player");
                    // Unlike the game's rename handling, this sets the name without first checking
                    // that the menu is still valid.
                    if (player.containerMenu instanceof AnvilMenu anvil) anvil.setItemName(text.length() > 5 ? text.substring(5) : "");
                }
                case "close" -> require(current, "no player").closeContainer();
                case "give" -> {
                    Item item = item(w[1]);
                    require(current, "no player").getInventory().add(new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1));
                }
                case "hold" -> require(current, "no player").getInventory().setSelectedSlot(Integer.parseInt(w[1]));
                case "inv" -> {
                    ServerPlayer player = require(current, "no player");
                    out.accept("[" + player.getScoreboardName() + "] inventory, holding slot " + player.getInventory().getSelectedSlot());
                    for (int slot = 0; slot < 36; slot++) stack(slot, player.getInventory().getItem(slot));
                }
                case "grant" -> {
                    AdvancementHolder holder = require(server.getAdvancements().get(Identifier.parse(w[1])), "no such advancement: " + w[1]);
                    require(current, "no player").getAdvancements().award(holder, "granted");
                }
                case "tick" -> {
                    for (int i = 0, n = w.length > 1 ? Integer.parseInt(w[1]) : 1; i < n; i++) {
                        server.tickServer();
                        game.loader.tick(server);
                        client.tick();
                    }
                }
                case "place" -> place(require(current, "no player"), pos(w));
                case "use" -> {
                    BlockPos pos = pos(w);
                    // Calls the block's empty-hand use directly. The game first tries the held
                    // item on the block, and skips the block when the player sneaks while holding
                    // something.
                    server.overworld().getBlockState(pos).useWithoutItem(server.overworld(), require(current, "no player"),
                            new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
                }
                case "break" -> {
                    Level level = server.overworld();
                    BlockPos pos = pos(w);
                    Block block = level.getBlockState(pos).getBlock();
                    require(block == Blocks.AIR ? null : pos, "no block at " + pos);
                    int dropped = level.drops().size();
                    // Unlike the game, the block always rolls its loot table, even for a creative
                    // player. The roll gets no tool or player, so drops that depend on them are
                    // not reproduced.
                    level.removeBlock(pos, false);
                    block.getLootTable().map(server.reloadableRegistries()::getLootTable)
                            .ifPresent(table -> table.getRandomItems(level.getRandom()).forEach(drop -> level.dropItem(pos, drop)));
                    for (ItemStack drop : level.drops().subList(dropped, level.drops().size())) out.accept("  dropped " + name(drop));
                }
                case "insert" -> {
                    ItemStack left = game.loader.insert(server.overworld(), pos(w), new ItemStack(item(w[4]), Integer.parseInt(w[5])));
                    if (!left.isEmpty()) out.accept("  not accepted " + name(left));
                }
                case "reload" -> game.loader.reload(server);
                case "quit" -> quit();
                default -> {
                    if (!text.startsWith("/")) throw new IllegalArgumentException("unknown line: " + text);
                    server.getCommands().performPrefixedCommand(require(current, "no player").createCommandSourceStack(), text);
                }
            }
        } catch (RuntimeException e) {
            out.accept("! " + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        disconnected();
        client.sync();
        if (current != null && current.containerMenu != current.inventoryMenu
                && !w[0].equals("as") && (menuAction || current.containerMenu != before || !menuLines(current).equals(shown))) {
            out.accept("[" + current.getScoreboardName() + "] menu \"" + current.menuTitle().getString() + "\"");
            menuLines(current).forEach(out);
        }
    }

    static <T> T require(T value, String message) {
        if (value == null) throw new IllegalArgumentException(message);
        return value;
    }

    private static BlockPos pos(String[] w) {
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    private static String name(ItemStack stack) { return BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount(); }

    /** Places the held block item: its default state (the level makes its block entity), the placement hook, one item used. */
    private void place(ServerPlayer player, BlockPos pos) {
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof BlockItem item)) throw new IllegalArgumentException("not holding a block");
        Level level = server.overworld();
        if (!level.getBlockState(pos).is(Blocks.AIR)) throw new IllegalArgumentException("occupied: " + pos);
        // Unlike the game's block items, this always uses the default state, with no placement
        // state from the click and no survival or collision check. Facing and similar properties
        // keep their defaults.
        BlockState state = item.getBlock().defaultBlockState();
        level.setBlock(pos, state, 3);
        if (level.getBlockEntity(pos) != null) game.loader.created(level.getBlockEntity(pos));
        item.getBlock().setPlacedBy(level, pos, state, player, held);
        if (!player.isCreative()) held.shrink(1);
    }

    /** The overworld's blocks with their properties and block-entity data, in one NBT file of the world folder. */
    private void saveBlocks() {
        CompoundTag root = new CompoundTag();
        Level level = server.overworld();
        for (BlockPos pos : level.positions()) {
            BlockState state = level.getBlockState(pos);
            CompoundTag block = new CompoundTag(), properties = new CompoundTag();
            block.putString("Block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), value.toString()));
            block.put("Properties", properties);
            BlockEntity entity = level.getBlockEntity(pos);
            if (entity != null) {
                TagValueOutput output = TagValueOutput.createWithContext(new ProblemReporter.Collector(), server.registryAccess());
                entity.saveWithoutMetadata(output);
                block.put("Entity", output.buildResult());
            }
            root.put(Long.toString(pos.asLong()), block);
        }
        try {
            NbtIo.writeCompressed(root, world.resolve("blocks.dat"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot save blocks", e);
        }
    }

    private void loadBlocks() throws IOException {
        Path file = world.resolve("blocks.dat");
        if (!Files.exists(file)) return;
        CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.create(104_857_600L));
        for (String key : root.keySet()) {
            CompoundTag block = root.getCompound(key).orElseThrow();
            BlockPos pos = BlockPos.of(Long.parseLong(key));
            BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(block.getStringOr("Block", ""))).defaultBlockState();
            CompoundTag properties = block.getCompound("Properties").orElseGet(CompoundTag::new);
            for (Property<?> property : state.getValues().keySet()) state = with(state, property, properties.getStringOr(property.getName(), ""));
            server.overworld().setBlock(pos, state, 3);
            BlockEntity entity = server.overworld().getBlockEntity(pos);
            if (entity != null) entity.loadWithComponents(TagValueInput.create(new ProblemReporter.Collector(), server.registryAccess(),
                    block.getCompound("Entity").orElseGet(CompoundTag::new)));
            if (entity != null) game.loader.created(entity);
        }
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    private static Item item(String id) {
        Identifier key = Identifier.parse(id.contains(":") ? id : "minecraft:" + id);
        return require(BuiltInRegistries.ITEM.containsKey(key) ? BuiltInRegistries.ITEM.getValue(key) : null, "no such item: " + id);
    }

    private void join(String[] w) throws RuntimeException {
        String name = w[1];
        if (players.containsKey(name)) throw new IllegalArgumentException(name + " is already online");
        boolean op = false;
        String language = "en_us";
        for (int i = 2; i < w.length; i++) if (w[i].equals("op")) op = true; else language = w[i];
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name), new ClientInformation(language));
        Path saved = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(id + ".dat");
        try {
            if (Files.exists(saved)) player.load(TagValueInput.create(new ProblemReporter.Collector(), server.registryAccess(),
                    NbtIo.readCompressed(saved, NbtAccounter.create(16_777_216L))));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + saved, e);
        }
        boolean owner = server.getSingleplayerProfile() == null;
        server.getPlayerList().placeNewPlayer(player);
        if (op || owner) server.getPlayerList().op(player.nameAndId());
        players.put(name, player);
        current = player;
        game.loader.login(player);
        client.play(player);
    }

    private void leave(ServerPlayer player) {
        game.loader.logout(player);
        save(player);
        server.getPlayerList().remove(player);
        players.remove(player.getScoreboardName());
        if (current == player) client.play(current = null);
    }

    private void disconnected() {
        for (ServerPlayer player : List.copyOf(players.values())) if (player.connection.isDisconnected()) leave(player);
    }

    private void save(ServerPlayer player) {
        TagValueOutput output = TagValueOutput.createWithContext(new ProblemReporter.Collector(), server.registryAccess());
        player.saveWithoutId(output);
        Path file = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getStringUUID() + ".dat");
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(output.buildResult(), file);
        } catch (IOException e) {
            out.accept("! cannot save " + player.getScoreboardName() + ": " + e.getMessage());
        }
    }

    private void quit() {
        for (ServerPlayer player : List.copyOf(players.values())) leave(player);
        saveBlocks();
        game.loader.stopped(server);
        running = false;
    }

    private List<String> menuLines(ServerPlayer player) {
        List<String> lines = new ArrayList<>();
        AbstractContainerMenu menu = player.containerMenu;
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            if (!(slot.container instanceof Inventory) && slot.hasItem()) lines.add(describe(i, slot.getItem()));
        }
        return lines;
    }

    private void stack(int slot, ItemStack stack) {
        if (!stack.isEmpty()) out.accept(describe(slot, stack));
    }

    private static String describe(int slot, ItemStack stack) {
        StringBuilder line = new StringBuilder("  " + slot + " " + BuiltInRegistries.ITEM.getKey(stack.getItem())
                + " x" + stack.getCount() + " \"" + stack.getHoverName().getString() + "\"");
        ItemLore lore = stack.get(net.minecraft.core.component.DataComponents.LORE);
        if (lore != null) for (Component text : lore.lines()) line.append(" | ").append(text.getString());
        return line.toString();
    }

    /** A loader's part: its entry class and the events the game fires through it. */
    interface Loader {
        String name();
        void started(MinecraftServer server);
        void stopped(MinecraftServer server);
        void login(ServerPlayer player);
        void logout(ServerPlayer player);
        void tick(MinecraftServer server);
        void reload(MinecraftServer server);
        /** A hopper above the block at pos pushes the stack into it; returns what was not accepted. */
        ItemStack insert(ServerLevel level, BlockPos pos, ItemStack stack);
        /** A block entity was made by placing or loading its block. */
        default void created(BlockEntity entity) {}
        /** Shows a client screen through the loader's screen events; returns a note when it needs what the host lacks. */
        String show(Minecraft minecraft, Screen screen);
        /** The loader's event before a screen draws; returns a note as show does. */
        default String beforeRender(Screen screen, GuiGraphicsExtractor graphics) { return null; }
        /** The client leaves the server it played on (the loader's client disconnect event). */
        default void disconnect(Minecraft minecraft) {}
        /** Draws the HUD layers the mod added. */
        default void hud(GuiGraphicsExtractor graphics) {}
        /** The renderer provider registered for a block-entity type, or null. */
        BlockEntityRendererProvider<?> renderer(BlockEntityType<?> type);
    }

    /** The classes in a package folder of the class path and below it, as the loader's scan of the mod finds them. */
    static List<Class<?>> classes(String folder) {
        try {
            Path dir = Path.of(ExampleHost.class.getClassLoader().getResource(folder).toURI()), root = dir;
            for (String ignored : folder.split("/")) root = root.getParent();
            try (Stream<Path> files = Files.walk(dir)) {
                return files.map(root::relativize).map(Path::toString).filter(f -> f.endsWith(".class"))
                        .<Class<?>>map(f -> load(f.substring(0, f.length() - 6).replace(java.io.File.separatorChar, '.'))).toList();
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot scan " + folder, e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, ExampleHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in game built from the content file: registries, recipes, loot, advancements, names. */
    private static final class Game {
        final RegistryAccess registries = new RegistryAccess();
        final RecipeManager recipes = new RecipeManager();
        final ServerAdvancementManager advancements = new ServerAdvancementManager();
        final ReloadableServerRegistries.Holder loot;
        final Map<String, String> names = new HashMap<>();
        final Loader loader;

        Game(String loaderName, Path content) throws IOException {
            JsonObject json;
            try (InputStream in = content == null ? ExampleHost.class.getResourceAsStream("/example/content.json") : Files.newInputStream(content)) {
                json = JsonParser.parseReader(new InputStreamReader(require(in, "missing content file"), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            for (JsonElement entity : json.getAsJsonArray("entities")) Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.parse(entity.getAsString()), new EntityType<>());
            Map<Identifier, List<Item>> itemTags = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("items").entrySet()) item(entry.getKey(), entry.getValue().getAsJsonObject(), itemTags);
            itemTags.forEach(BuiltInRegistries.ITEM::bindTag);
            for (Map.Entry<String, JsonElement> fluid : json.getAsJsonObject("fluids").entrySet()) {
                Identifier bucket = Identifier.parse(fluid.getValue().getAsString());
                Registry.register(BuiltInRegistries.FLUID, Identifier.parse(fluid.getKey()), new Fluid(() -> BuiltInRegistries.ITEM.getValue(bucket)));
            }
            for (Map.Entry<String, JsonElement> recipe : json.getAsJsonObject("recipes").entrySet()) {
                Recipe<?> value = Recipe.DIRECT_CODEC.parse(JsonOps.INSTANCE, recipe.getValue()).getOrThrow();
                recipes.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.parse(recipe.getKey())), value));
            }
            Map<Identifier, LootTable> tables = new LinkedHashMap<>();
            json.getAsJsonObject("loot").entrySet().forEach(e -> tables.put(Identifier.parse(e.getKey()), new LootTable(e.getValue().getAsJsonObject())));
            for (Path data : folders("data")) try (Stream<Path> files = Files.walk(data)) { // the mods' data packs
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).map(data::relativize).toList()) {
                    if (file.getNameCount() < 3 || !file.getName(1).toString().equals("loot_table")) continue;
                    String path = file.subpath(2, file.getNameCount()).toString().replace(File.separatorChar, '/');
                    // A table already named, by the content or by an earlier folder, keeps its
                    // first definition. In the game, a data pack higher in the order replaces a
                    // lower pack's file.
                    tables.putIfAbsent(Identifier.fromNamespaceAndPath(file.getName(0).toString(), path.substring(0, path.length() - 5)),
                            new LootTable(JsonParser.parseString(Files.readString(data.resolve(file))).getAsJsonObject()));
                }
            }
            loot = new ReloadableServerRegistries.Holder(tables);
            Registry<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
            Map<Identifier, List<Biome>> biomeTags = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("biomes").entrySet()) {
                JsonObject spec = entry.getValue().getAsJsonObject();
                List<HolderSet<PlacedFeature>> steps = new ArrayList<>();
                for (JsonElement step : spec.getAsJsonArray("features")) {
                    List<Holder<PlacedFeature>> placed = new ArrayList<>();
                    for (JsonElement feature : step.getAsJsonArray())
                        placed.add(new Holder.Direct<>(new PlacedFeature(List.of(new Holder.Direct<>(new Feature<>(feature.getAsJsonObject()))))));
                    steps.add(HolderSet.direct(placed));
                }
                Biome biome = new Biome(new BiomeGenerationSettings(steps));
                Registry.register(biomes, Identifier.parse(entry.getKey()), biome);
                for (JsonElement tag : spec.getAsJsonArray("tags")) biomeTags.computeIfAbsent(Identifier.parse(tag.getAsString()), x -> new ArrayList<>()).add(biome);
            }
            biomeTags.forEach(biomes::bindTag);
            for (JsonElement id : json.getAsJsonArray("advancements")) advancements.add(new AdvancementHolder(Identifier.parse(id.getAsString())));
            languages();
            MutableComponent.setTranslations(names::get);
            loader = switch (loaderName) {
                case "neoforge" -> new NeoForgeLoader();
                case "forge" -> new ForgeLoader();
                case "fabric" -> new FabricHostLoader();
                default -> throw new IllegalArgumentException("Unknown loader: " + loaderName + " (neoforge, forge or fabric)");
            };
            // A name missing from the content and the English files falls back to the id path in
            // title case, where the game shows the translation key. For example, oak_planks gives
            // Oak Planks.
            for (Item item : BuiltInRegistries.ITEM) names.putIfAbsent(item.getDescriptionId(), title(BuiltInRegistries.ITEM.getKey(item).getPath()));
        }

        private void item(String id, JsonObject spec, Map<Identifier, List<Item>> tags) {
            Identifier key = Identifier.parse(id);
            Item.Properties properties = new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key))
                    .stacksTo(spec.has("stack") ? spec.get("stack").getAsInt() : 64)
                    .rarity(spec.has("rarity") ? Rarity.valueOf(spec.get("rarity").getAsString().toUpperCase(Locale.ROOT)) : Rarity.COMMON);
            if (spec.has("remainder")) properties.craftRemainder(BuiltInRegistries.ITEM.getValue(Identifier.parse(spec.get("remainder").getAsString())));
            Item item;
            if (spec.has("block")) {
                Identifier blockId = spec.get("block").isJsonPrimitive() && spec.get("block").getAsJsonPrimitive().isString()
                        ? Identifier.parse(spec.get("block").getAsString()) : key;
                BlockBehaviour.Properties blockProperties = BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, blockId));
                Block block = Registry.register(BuiltInRegistries.BLOCK, blockId,
                        spec.has("crop") && spec.get("crop").getAsBoolean() ? new CropBlock(blockProperties) : new Block(blockProperties));
                item = new BlockItem(block, properties);
            } else if (spec.has("spawnEgg")) {
                Identifier type = Identifier.parse(spec.get("spawnEgg").getAsString());
                item = new SpawnEggItem(require(BuiltInRegistries.ENTITY_TYPE.getValue(type), "no such entity: " + type), properties);
            } else item = new Item(properties);
            Registry.register(BuiltInRegistries.ITEM, key, item);
            if (spec.has("name")) names.put(item.getDescriptionId(), spec.get("name").getAsString());
            if (spec.has("tags")) for (JsonElement tag : spec.getAsJsonArray("tags"))
                tags.computeIfAbsent(Identifier.parse(tag.getAsString()), x -> new ArrayList<>()).add(item);
        }

        /** The English names of every assets/NAMESPACE/lang/en_us.json on the class path (the game's and the mods'). */
        private void languages() throws IOException {
            for (Path assets : folders("assets"))
                try (Stream<Path> spaces = Files.list(assets)) {
                    // Only en_us files are read, and the first file found for a key wins. The
                    // game's client loads the chosen language over English, and a later resource
                    // pack's entry replaces an earlier one.
                    for (Path lang : spaces.map(space -> space.resolve("lang/en_us.json")).filter(Files::exists).toList())
                        JsonParser.parseString(Files.readString(lang)).getAsJsonObject().entrySet()
                                .forEach(e -> names.putIfAbsent(e.getKey(), e.getValue().getAsString()));
                }
        }

        /** Every folder of that name at the top of the class path: the game's, the stand-ins' and the mods'. */
        private static List<Path> folders(String name) throws IOException {
            List<Path> folders = new ArrayList<>();
            for (URL folder : Collections.list(ExampleHost.class.getClassLoader().getResources(name)))
                try {
                    folders.add(Path.of(folder.toURI()));
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            return folders;
        }

        private static String title(String path) {
            StringBuilder name = new StringBuilder();
            for (String word : path.split("[_/]")) if (!word.isEmpty())
                name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            return name.toString();
        }

        /** The world's level data: its name and, for an integrated world, the owner's id. */
        WorldData worldData(Path world) {
            return player -> {
                CompoundTag tag = new CompoundTag();
                tag.putString("LevelName", world.getFileName().toString());
                tag.putString("Player", player.toString());
                return tag;
            };
        }
    }
}
