// Stand-in for Minecraft's ContextMap: named values handed to display resolution.
package net.minecraft.util.context;

import java.util.Map;

public record ContextMap(Map<String, Object> values) {}
