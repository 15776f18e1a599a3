// Stand-in for Minecraft's ContainerLevelAccess: where a menu's block sits (NULL for none).
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {};
}
