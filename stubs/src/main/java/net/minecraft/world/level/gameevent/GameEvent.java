// Stand-in for Minecraft's GameEvent: a named happening.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public record GameEvent(String name) {
    public static final GameEvent CONTAINER_OPEN = new GameEvent("container_open");
    public static final GameEvent CONTAINER_CLOSE = new GameEvent("container_close");

    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity sourceEntity, BlockState affectedState) { return new Context(sourceEntity, affectedState); }
    }
}
