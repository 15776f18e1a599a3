// Stand-in for Minecraft's SubmitNodeCollector: records the model parts a renderer submits as text lines.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class SubmitNodeCollector {
    private final List<String> lines = new ArrayList<>();

    public List<String> lines() {
        return lines;
    }

    public void submitModelPart(String part, BlockPos pos, float xRotDegrees) {
        lines.add(String.format(java.util.Locale.ROOT, "model %s at %d,%d,%d rotated %.1f", part,
                pos.getX(), pos.getY(), pos.getZ(), xRotDegrees));
    }
}
