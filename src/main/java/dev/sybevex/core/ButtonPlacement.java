/*
 * Finds screen spots for a group of equal buttons around a GUI rectangle. For each width, a fixed
 * list of row and column layouts is built and shifted by an offset. The first layout that stays
 * inside the screen margins and clear of both the GUI area and the occupied areas is returned.
 */
package dev.sybevex.core;

import java.util.ArrayList;
import java.util.List;

public final class ButtonPlacement {
    public record Rect(int x, int y, int width, int height) {
        public boolean intersects(Rect other) {
            // The comparisons are strict, so rectangles that only share an edge do not count as
            // overlapping.
            return x < other.x + other.width && x + width > other.x && y < other.y + other.height && y + height > other.y;
        }
    }
    private static final int MAX_WIDTH = 90;
    private static final int MIN_WIDTH = 56;
    private static final int BUTTON_GAP = 4;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_STRIDE = 24;
    private static final int MARGIN = 2;

    private ButtonPlacement() {}

    /** Places all buttons together, preferring spots next to the GUI and the wider width; empty when nothing fits. */
    public static List<Rect> find(int screenWidth, int screenHeight, Rect gui, boolean creative, List<Rect> occupied, int count, int dx, int dy) {
        if (count < 1) {
            return List.of();
        }
        // In creative mode the keep-out area grows 8 to the left and right, 58 above and 38 below
        // the GUI. The creative row offsets of 42 below and 84 above therefore leave 4 and 6
        // pixels clear.
        Rect reserved = creative ? new Rect(gui.x() - 8, gui.y() - 58, gui.width() + 16, gui.height() + 96) : gui;
        for (int width : new int[]{MAX_WIDTH, MIN_WIDTH}) {
            int horizontal = width * count + BUTTON_GAP * (count - 1);
            int vertical = BUTTON_STRIDE * count - BUTTON_GAP;
            ArrayList<List<Rect>> candidates = new ArrayList<>();
            candidates.add(row(gui.x(), gui.y() + gui.height() + (creative ? 42 : 8), width, count));
            candidates.add(column(gui.x() - width - 12, gui.y() + 8, width, count));
            candidates.add(row(gui.x(), gui.y() - (creative ? 84 : 28), width, count));
            candidates.add(column(gui.x() + gui.width() + 12, gui.y() + 8, width, count));
            // The fallback columns slide down from the top margin in 24-pixel steps for as long as
            // the whole column still fits. A column is 24 × count − 4 high, which is 68 for three
            // buttons.
            for (int y = MARGIN; y + vertical <= screenHeight - MARGIN; y += BUTTON_STRIDE) {
                candidates.add(column(gui.x() - width - 12, y, width, count));
                candidates.add(column(gui.x() + gui.width() + 12, y, width, count));
            }
            for (List<Rect> candidate : candidates) {
                // Only the buttons are shifted by dx and dy; the reserved area and the occupied
                // rectangles are tested unshifted.
                List<Rect> moved = candidate.stream().map(r -> new Rect(r.x() + dx, r.y() + dy, r.width(), r.height())).toList();
                if (moved.stream().allMatch(r -> r.x() >= MARGIN && r.y() >= MARGIN && r.x() + r.width() <= screenWidth - MARGIN
                        && r.y() + r.height() <= screenHeight - MARGIN && !r.intersects(reserved)
                        && occupied.stream().noneMatch(r::intersects))) {
                    return moved;
                }
            }
        }
        return List.of();
    }
    private static List<Rect> row(int x, int y, int width, int count) {
        ArrayList<Rect> result = new ArrayList<>();
        for (int i = 0; i < count; i++) result.add(new Rect(x + i * (width + BUTTON_GAP), y, width, BUTTON_HEIGHT));
        return result;
    }
    private static List<Rect> column(int x, int y, int width, int count) {
        ArrayList<Rect> result = new ArrayList<>();
        for (int i = 0; i < count; i++) result.add(new Rect(x, y + i * BUTTON_STRIDE, width, BUTTON_HEIGHT));
        return result;
    }
}
