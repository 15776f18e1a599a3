// Stand-in for Minecraft's UuidArgument: a UUID typed in full.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

public final class UuidArgument implements ArgumentType<UUID> {
    public static UuidArgument uuid() { return new UuidArgument(); }

    public static UUID getUuid(CommandContext<?> context, String name) { return context.getArgument(name, UUID.class); }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readUnquotedString();
        try {
            return UUID.fromString(word);
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException("Invalid UUID: " + word);
        }
    }
}
