// Stand-in for Fabric API's ScreenEvents: after-init for all screens and before-extract per screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
        listeners -> (client, screen, scaledWidth, scaledHeight) -> {
            for (AfterInit listener : listeners) {
                listener.afterInit(client, screen, scaledWidth, scaledHeight);
            }
        });
    private static final Map<Screen, Event<BeforeExtract>> BEFORE_EXTRACT = new WeakHashMap<>();

    private ScreenEvents() {
    }

    public static Event<BeforeExtract> beforeExtract(Screen screen) {
        return BEFORE_EXTRACT.computeIfAbsent(screen, ignored -> EventFactory.createArrayBacked(BeforeExtract.class,
            listeners -> (current, graphics, mouseX, mouseY, tickDelta) -> {
                for (BeforeExtract listener : listeners) {
                    listener.beforeExtract(current, graphics, mouseX, mouseY, tickDelta);
                }
            }));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface BeforeExtract {
        void beforeExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
