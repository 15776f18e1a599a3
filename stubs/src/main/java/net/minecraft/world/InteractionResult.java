// Stand-in for Minecraft's InteractionResult: how an interaction with a block ended.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_SERVER, CONSUME, PASS, FAIL
}
