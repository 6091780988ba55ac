// Stand-in for Minecraft's MinecraftServer: only what this mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7923;

/**
 * Imitates Minecraft's server with only an overworld, no players and a folder it creates. Time
 * advances only when callers invoke tick, which ticks each world and then fires Fabric's
 * end-of-tick event.
 */
public class MinecraftServer {
    /** The key of the overworld, minecraft:overworld in the dimension registry. */
    private static final class_5321<class_1937> OVERWORLD = class_5321.method_29179(
            class_5321.method_29180(class_2960.method_60655("minecraft", "dimension")),
            class_2960.method_60655("minecraft", "overworld"));

    private final Path worldFolder;
    private final class_5455 registryManager = class_5455.of(class_7923.field_41167);
    private final List<class_3218> worlds = new ArrayList<>();
    private final class_3324 playerManager;
    private final class_2995 scoreboard;
    private int ticks;

    /** A server over the world folder (created if missing), with an overworld and no players. */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder.toAbsolutePath().normalize();
        createDirectories(this.worldFolder);
        this.scoreboard = new class_2995(this);
        this.playerManager = new class_3324(this);
        this.worlds.add(new class_3218(this, OVERWORLD));
    }

    public Path method_27050(class_5218 savePath) {
        Path path = worldFolder.resolve(savePath.relativePath()).normalize();
        // Unlike Minecraft, which only resolves this path, this stub also creates the directory.
        createDirectories(path);
        return path;
    }

    public Iterable<class_3218> method_3738() {
        return Collections.unmodifiableList(worlds);
    }

    public class_3218 method_30002() {
        return worlds.get(0);
    }

    public class_5455 method_30611() {
        return registryManager;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2995 method_3845() {
        return scoreboard;
    }

    /** One server tick: every world ticks, then Fabric's END_SERVER_TICK fires. */
    public void tick() {
        ticks++;
        for (class_3218 world : worlds) {
            world.method_18765(() -> true);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public int getTicks() {
        return ticks;
    }

    private static void createDirectories(Path path) {
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
