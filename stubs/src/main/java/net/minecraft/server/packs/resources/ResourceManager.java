// Stand-in for Minecraft's ResourceManager: data-pack resources (none read here).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
