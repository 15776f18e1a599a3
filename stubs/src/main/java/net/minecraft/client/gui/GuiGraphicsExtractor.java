// Stand-in for Minecraft's GuiGraphicsExtractor: records what is drawn as text lines instead of rendering.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final int width, height;
    private final List<String> lines = new ArrayList<>();
    private int dx, dy;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<String> lines() {
        return lines;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void translate(int x, int y) {
        dx += x;
        dy += y;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        lines.add(String.format("fill %d,%d..%d,%d #%08X", x1 + dx, y1 + dy, x2 + dx, y2 + dy, color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    /**
     * Font, colour and shadow are ignored here and only the string and its shifted position are
     * recorded, whereas Minecraft renders the text with that font, colour and shadow.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        lines.add(String.format("text \"%s\" at %d,%d", text, x + dx, y + dy));
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        lines.add(String.format("tooltip \"%s\" at %d,%d", text.getString(), x, y));
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y, String label) {
        if (!stack.isEmpty())
            lines.add(String.format("item \"%s\" x%d at %d,%d", label != null ? label : stack.getHoverName().getString(),
                    stack.getCount(), x + dx, y + dy));
    }
}
