// Stand-in for Minecraft's SlotDisplayContext: builds the context in which slot displays resolve.
package net.minecraft.world.item.crafting.display;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.level.Level;

public final class SlotDisplayContext {
    private SlotDisplayContext() {}

    public static ContextMap fromLevel(Level level) {
        Map<String, Object> values = new HashMap<>();
        if (level != null) values.put("level", level);
        return new ContextMap(values);
    }
}
