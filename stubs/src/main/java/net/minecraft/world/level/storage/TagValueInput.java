// Stand-in for Minecraft's TagValueInput: a ValueInput that reads from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final ProblemReporter problems;
    private final RegistryOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter problems, HolderLookup.Provider lookup, CompoundTag input) {
        this.problems = problems;
        this.ops = RegistryOps.create(NbtOps.INSTANCE, lookup);
        this.input = input;
    }

    public static ValueInput create(ProblemReporter problems, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(problems, lookup, tag);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        if (!input.contains(key)) return Optional.empty();
        var result = codec.parse(ops, input.get(key));
        result.error().ifPresent(e -> problems.report("Cannot read " + key + ": " + e));
        return result.result();
    }

    @Override public String getStringOr(String key, String fallback) { return input.getStringOr(key, fallback); }
    @Override public int getIntOr(String key, int fallback) { return input.getIntOr(key, fallback); }
    @Override public long getLongOr(String key, long fallback) { return input.getLongOr(key, fallback); }
    @Override public boolean getBooleanOr(String key, boolean fallback) { return input.getBooleanOr(key, fallback); }
}
