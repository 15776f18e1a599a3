package dev.sybevex.minecraft;

import net.minecraft.commands.CommandSourceStack;

@FunctionalInterface
public interface PermissionProvider {
    /**
     * Answers whether source may use the named permission node.
     */
    boolean allowed(CommandSourceStack source, String node);

    /**
     * Only "sybevex.admin" is checked through GameAccess.admin, every other node passes, and a
     * null node throws.
     */
    PermissionProvider DEFAULT = (source, node) ->
            node.equals("sybevex.admin") ? GameAccess.admin(source) : true;
}
