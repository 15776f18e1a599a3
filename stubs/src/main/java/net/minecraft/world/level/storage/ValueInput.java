// Stand-in for Minecraft's ValueInput: named values read from saved data.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);
    String getStringOr(String key, String fallback);
    int getIntOr(String key, int fallback);
    long getLongOr(String key, long fallback);
    boolean getBooleanOr(String key, boolean fallback);
}
