/*
 * Saves one player to disk using the game's own ServerPlayer serializer. If the serializer reports
 * any problem, nothing is written. The player's .dat file is written, and if the server is not
 * dedicated and the player is the owner, level.dat is rebuilt from the world data for that player
 * plus whatever the caller adds. Both files go through write, which flushes a temporary file to
 * disk, keeps the previous file as a _old backup and then renames the new file into place
 * atomically.
 */
package dev.sybevex.minecraft;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueOutput;

/** Saves a player with vanilla's ServerPlayer serializer, replacing the files durably. */
public final class PlayerPersistence {
    private PlayerPersistence() { }

    public static void save(MinecraftServer server, ServerPlayer player, Consumer<CompoundTag> additionalLevelData)
            throws IOException {
        // Collects serialization problems so they can abort the save instead of producing a
        // partial tag.
        ProblemReporter.Collector problems = new ProblemReporter.Collector();
        TagValueOutput output = TagValueOutput.createWithContext(problems, player.registryAccess());
        player.saveWithoutId(output);
        if (!problems.isEmpty())
            throw new IOException("Player serialization failed: " + problems.getReport());

        Path playerdata = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
        // Files are named by the player's UUID string, with a .dat_old backup beside each.
        write(playerdata.resolve(player.getStringUUID() + ".dat"),
                playerdata.resolve(player.getStringUUID() + ".dat_old"), output.buildResult());

        if (!server.isDedicatedServer() && GameAccess.isOwner(server, player)) {
            CompoundTag level = new CompoundTag();
            // The world data tag is built for this player's UUID and stored under "Data".
            level.put("Data", server.getWorldData().createTag(player.getUUID()));
            // The caller can add its own entries to the level tag before it is written.
            additionalLevelData.accept(level);
            Path root = server.getWorldPath(LevelResource.ROOT);
            write(root.resolve("level.dat"), root.resolve("level.dat_old"), level);
        }
    }

    static void write(Path path, Path backup, CompoundTag tag) throws IOException {
        Files.createDirectories(path.getParent());
        // The temporary file sits next to the target, so the final move is a rename within one
        // directory.
        Path temporary = path.resolveSibling(path.getFileName() + ".sybevex.tmp");
        NbtIo.writeCompressed(tag, temporary);
        // force(true) flushes both content and metadata before the rename, so the renamed file is
        // already fully on disk.
        try (FileChannel channel = FileChannel.open(temporary, StandardOpenOption.WRITE)) {
            channel.force(true);
        }
        // A backup is made only when an older file exists; the first save has none.
        if (Files.exists(path)) Files.copy(path, backup, StandardCopyOption.REPLACE_EXISTING);
        // ATOMIC_MOVE either replaces the target in one step or throws, in which case the
        // temporary file is left behind and the target is untouched.
        Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }
}
