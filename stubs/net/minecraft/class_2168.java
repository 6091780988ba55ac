// Stand-in for Minecraft's ServerCommandSource (class_2168): only what this mod calls.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/** Who runs a command: server, world, position, optional entity, permission level, and where answers go. */
public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(class_2561.method_43470("A player is required to run this command here"));

    private final class_2165 output;
    private final class_243 position;
    private final class_3218 world;
    private final int level;
    private final MinecraftServer server;
    @Nullable private final class_1297 entity;

    public class_2168(class_2165 output, class_243 position, class_3218 world, int level,
            MinecraftServer server, @Nullable class_1297 entity) {
        this.output = output;
        this.position = position;
        this.world = world;
        this.level = level;
        this.server = server;
        this.entity = entity;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_243 method_9222() {
        return position;
    }

    @Nullable
    public class_1297 method_9228() {
        return entity;
    }

    @Nullable
    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw REQUIRES_PLAYER.create();
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        // The broadcastToOps flag is ignored and the feedback always goes to the output, unlike
        // Minecraft, which can also pass it on to operators.
        output.method_43496(feedbackSupplier.get());
    }

    public void method_9213(class_2561 message) {
        output.method_43496(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }
}
