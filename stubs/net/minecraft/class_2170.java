// Stand-in for Minecraft's CommandManager (class_2170): only what this mod calls.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

/** Holds the server's command dispatcher and runs command lines against it. */
public class class_2170 {
    /** The level ops need for game-master commands. */
    public static final int field_31839 = 2;

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** Builds the dispatcher: every mod adds its commands through Fabric's CommandRegistrationCallback. */
    public class_2170(class_5364 environment, class_7157 registryAccess) {
        // Only commands added through the callback exist, unlike Minecraft, which also registers
        // its own commands here.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    /**
     * Runs one command line (a leading '/' is allowed) as the source. Syntax errors and failures are
     * sent to the source as errors; returns the command's result, 0 on failure.
     */
    public int method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** A requirement that lets through sources with at least this permission level. */
    public static Predicate<class_2168> method_71774(int level) {
        return source -> source.method_9259(level);
    }

    /** CommandManager.RegistrationEnvironment. */
    public enum class_5364 {
        field_25419,
        field_25420,
        field_25421
    }
}
