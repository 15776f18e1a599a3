/*
 * Reads the client's inventory-button preferences from config/sybevex-client.json in the game
 * directory, writing a default file first if none exists. Missing keys fall back to buttons
 * enabled and zero offsets, and offsets are clamped. Any failure to write, read or parse gives
 * settings with both kinds of button turned off.
 */
package dev.sybevex.fabric.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

final class InventoryButtonSettings {
    final boolean enabled;
    final boolean creative;
    /**
     * dx and dy are the offsets handed to button placement, each kept within -2048..2048.
     */
    final int dx;
    final int dy;

    private InventoryButtonSettings(boolean enabled, boolean creative, int dx, int dy) {
        this.enabled = enabled;
        this.creative = creative;
        this.dx = dx;
        this.dy = dy;
    }

    static InventoryButtonSettings load() {
        Path path = Minecraft.getInstance().gameDirectory.toPath().resolve("config/sybevex-client.json");
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                // CREATE_NEW makes the write fail rather than overwrite if the file appears
                // between the check and the write, and that failure goes to the catch.
                Files.writeString(path, """
                    {
                      "inventoryButtons": true,
                      "creativeInventoryButtons": true,
                      "horizontalOffset": 0,
                      "verticalOffset": 0
                    }
                    """, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            }
            JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            return new InventoryButtonSettings(
                !json.has("inventoryButtons") || json.get("inventoryButtons").getAsBoolean(),
                !json.has("creativeInventoryButtons") || json.get("creativeInventoryButtons").getAsBoolean(),
                offset(json, "horizontalOffset"),
                offset(json, "verticalOffset"));
        } catch (Exception e) {
            LoggerFactory.getLogger("SybeVex")
                .warn("Invalid inventory button preferences; use /shop or /shopadmin", e);
            // On failure the buttons are turned off and the player reaches the shop by typing the
            // commands, as the warning says.
            return new InventoryButtonSettings(false, false, 0, 0);
        }
    }

    private static int offset(JsonObject json, String key) {
        // Clamp example: 5000 becomes 2048, -3000 becomes -2048, and 10 stays 10.
        return json.has(key) ? Math.max(-2048, Math.min(2048, json.get(key).getAsInt())) : 0;
    }
}
