// Stand-in for Minecraft's ComponentSerialization: the codec of chat components.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = Codec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {}

    private static Object write(Component component) {
        MutableComponent c = component instanceof MutableComponent m ? m : Component.literal(component.getString());
        Style style = c.getStyle();
        if (c.getText() != null && style.isEmpty() && c.getSiblings().isEmpty()) return c.getText();
        Map<String, Object> out = new LinkedHashMap<>();
        if (c.getText() != null) out.put("text", c.getText());
        else {
            out.put("translate", c.getKey());
            List<Object> with = new ArrayList<>();
            for (Object arg : c.getArgs()) with.add(arg instanceof Component a ? write(a) : String.valueOf(arg));
            if (!with.isEmpty()) out.put("with", with);
        }
        // Only the color, bold and italic style fields are written here; Minecraft's codec also
        // writes the other style fields, such as underlined, click and hover events.
        if (style.color() != null) out.put("color", style.color().getName());
        if (style.bold() != null) out.put("bold", style.bold());
        if (style.italic() != null) out.put("italic", style.italic());
        if (!c.getSiblings().isEmpty()) out.put("extra", c.getSiblings().stream().map(ComponentSerialization::write).toList());
        return out;
    }

    private static Component read(Object value) {
        if (value instanceof String s) return Component.literal(s);
        Map<String, Object> map = Codec.map(value);
        MutableComponent c;
        if (map.get("translate") instanceof String key) {
            List<Object> args = new ArrayList<>();
            if (map.get("with") instanceof List<?> with) for (Object arg : with) args.add(arg instanceof String s ? s : read(arg));
            c = Component.translatable(key, args.toArray());
        } else c = Component.literal(String.valueOf(map.getOrDefault("text", "")));
        Style style = Style.EMPTY;
        // Only named formatting colors are read here; Minecraft's codec also accepts hex colors
        // such as "#FF0000".
        if (map.get("color") instanceof String color) style = style.withColor(ChatFormatting.getByName(color));
        if (map.containsKey("bold")) style = style.withBold(Codec.BOOL.read(map.get("bold")));
        if (map.containsKey("italic")) style = style.withItalic(Codec.BOOL.read(map.get("italic")));
        c.setStyle(style);
        if (map.get("extra") instanceof List<?> extra) for (Object e : extra) c.append(read(e));
        return c;
    }
}
