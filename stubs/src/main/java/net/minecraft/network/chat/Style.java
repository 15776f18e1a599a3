// Stand-in for Minecraft's Style: colour, bold, italic and click event of chat text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean bold, Boolean italic, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public ChatFormatting getColor() { return color; }
    public boolean isEmpty() { return equals(EMPTY); }

    public Style withColor(ChatFormatting value) { return new Style(value, bold, italic, clickEvent); }
    public Style withBold(Boolean value) { return new Style(color, value, italic, clickEvent); }
    public Style withItalic(Boolean value) { return new Style(color, bold, value, clickEvent); }
    public Style withClickEvent(ClickEvent value) { return new Style(color, bold, italic, value); }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        if (format.isColor()) return withColor(format);
        if (format == ChatFormatting.BOLD) return withBold(true);
        if (format == ChatFormatting.ITALIC) return withItalic(true);
        return this;
    }

    public Style applyTo(Style base) {
        return new Style(color != null ? color : base.color, bold != null ? bold : base.bold,
            italic != null ? italic : base.italic, clickEvent != null ? clickEvent : base.clickEvent);
    }
}
