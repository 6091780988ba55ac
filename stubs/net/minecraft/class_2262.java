// Stand-in for Minecraft's BlockPosArgumentType (class_2262): only what this mod calls.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** A block position: three numbers, each optionally prefixed by {@code ~} (relative to the source). */
public class class_2262 implements ArgumentType<class_2267> {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(class_2561.method_43470("Incomplete (expected 3 coordinates)"));
    private static final SimpleCommandExceptionType UNLOADED =
            new SimpleCommandExceptionType(class_2561.method_43470("That position is not loaded"));

    public static class_2262 method_9698() {
        return new class_2262();
    }

    public static class_2338 method_9696(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        class_2338 pos = context.getArgument(name, class_2267.class).method_9704(source);
        // Only the loaded check is made here; Minecraft also throws when the position lies outside
        // the world's build height.
        if (!source.method_9225().method_22340(pos)) {
            throw UNLOADED.create();
        }
        return pos;
    }

    @Override
    public class_2267 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                reader.setCursor(start);
                throw INCOMPLETE.createWithContext(reader);
            }
            // Only ~ is read here; Minecraft also accepts ^ local coordinates, which fail in this
            // stub when read as a number.
            if (reader.peek() == '~') {
                reader.skip();
                relative[i] = true;
                values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
            } else {
                values[i] = reader.readInt();
            }
        }
        return new class_2267(values[0], relative[0], values[1], relative[1], values[2], relative[2]);
    }
}
