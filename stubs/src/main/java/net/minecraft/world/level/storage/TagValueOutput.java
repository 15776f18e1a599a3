// Stand-in for Minecraft's TagValueOutput: a ValueOutput that writes into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
    private final ProblemReporter problems;
    private final DynamicOps<Tag> ops;
    private final CompoundTag output = new CompoundTag();

    private TagValueOutput(ProblemReporter problems, DynamicOps<Tag> ops) {
        this.problems = problems;
        this.ops = ops;
    }

    public static TagValueOutput createWithContext(ProblemReporter problems, HolderLookup.Provider lookup) {
        return new TagValueOutput(problems, lookup.createSerializationContext(NbtOps.INSTANCE));
    }

    public static TagValueOutput createWithoutContext(ProblemReporter problems) {
        return new TagValueOutput(problems, NbtOps.INSTANCE);
    }

    public CompoundTag buildResult() { return output; }
    @Override public void putString(String key, String value) { output.putString(key, value); }
    @Override public void putInt(String key, int value) { output.putInt(key, value); }
    @Override public void putLong(String key, long value) { output.putLong(key, value); }
    @Override public void putBoolean(String key, boolean value) { output.putBoolean(key, value); }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        var result = codec.encodeStart(ops, value);
        result.result().ifPresent(tag -> output.put(key, tag));
        result.error().ifPresent(e -> problems.report("Cannot write " + key + ": " + e));
    }
}
