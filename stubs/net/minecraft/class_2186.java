// Stand-in for Minecraft's EntityArgumentType (class_2186): only what this mod calls.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** One entity or player: a player name, a UUID, @s, @p or @n[type=ID,name=NAME]. */
public class class_2186 implements ArgumentType<class_2300> {
    private static final SimpleCommandExceptionType INVALID =
            new SimpleCommandExceptionType(class_2561.method_43470("Invalid name or UUID"));
    private static final SimpleCommandExceptionType UNKNOWN_SELECTOR =
            new SimpleCommandExceptionType(class_2561.method_43470("Unknown or unsupported selector type"));

    private final boolean playersOnly;

    private class_2186(boolean playersOnly) {
        this.playersOnly = playersOnly;
    }

    public static class_2186 method_9309() {
        return new class_2186(false);
    }

    public static class_2186 method_9305() {
        return new class_2186(true);
    }

    public static class_1297 method_9313(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9809(context.getSource());
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9811(context.getSource());
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String target = reader.getString().substring(start, reader.getCursor());
        if (target.isEmpty()) {
            reader.setCursor(start);
            throw INVALID.createWithContext(reader);
        }
        // Of the @ selectors, only @s, @p and ones starting with @n get past this check, so @a, @e
        // and @r fail as unknown here, though Minecraft's parser knows all of them.
        if (target.startsWith("@") && !target.equals("@s") && !target.equals("@p") && !target.startsWith("@n")) {
            reader.setCursor(start);
            throw UNKNOWN_SELECTOR.createWithContext(reader);
        }
        return new class_2300(target, playersOnly);
    }
}
