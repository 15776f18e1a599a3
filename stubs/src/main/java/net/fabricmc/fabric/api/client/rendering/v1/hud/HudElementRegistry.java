// Stand-in for Fabric API's HudElementRegistry: HUD layers added by mods, in the order given.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Attached> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() {
    }

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        if (ELEMENTS.stream().anyMatch(attached -> attached.id().equals(id))) {
            throw new IllegalArgumentException("HUD element already registered: " + id);
        }
        // The anchor id is only stored and the list keeps call order, whereas Fabric draws the
        // element after its anchor layer.
        ELEMENTS.add(new Attached(after, id, element));
    }

    public static List<Attached> elements() {
        return Collections.unmodifiableList(ELEMENTS);
    }

    public record Attached(Identifier after, Identifier id, HudElement element) {
    }
}
