// Stand-in for Minecraft's Gui: the open screen and the HUD, at a fixed gui size.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    public final int width, height;
    private Screen screen;

    public Gui(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null)
            screen.init(width, height);
    }

    public static class Hud {
        public boolean hidden;

        public boolean isHidden() {
            return hidden;
        }
    }
}
