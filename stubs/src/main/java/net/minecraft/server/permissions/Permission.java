// Stand-in for Minecraft's Permission: granted from an operator level.
package net.minecraft.server.permissions;

public record Permission(String id, int level) {
}
