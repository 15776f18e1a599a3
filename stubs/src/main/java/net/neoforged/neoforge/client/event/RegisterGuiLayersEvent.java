// Stand-in for NeoForge's RegisterGuiLayersEvent: collects HUD layers, bottom to top, for the host to draw.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event {
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        if (layers.putIfAbsent(id, layer) != null) {
            throw new IllegalArgumentException("GUI layer already registered: " + id);
        }
    }

    public Map<Identifier, GuiLayer> getLayers() {
        return Collections.unmodifiableMap(layers);
    }
}
