// Stand-in for Minecraft's Entity: something in a level with a UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private boolean removed;

    protected Entity(Level level) { this.level = level; }

    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public String getScoreboardName() { return getStringUUID(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; }
    public boolean isSpectator() { return false; }
}
