package com.wallet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;

/**
 * The program's start for job tests: the stand-in server console on a temporary world, fed console
 * lines as a player would type them, keeping what it printed.
 */
final class ServerConsole implements AutoCloseable {

    final Path world;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Main console;

    ServerConsole() {
        this(newWorld());
    }

    ServerConsole(Path world) {
        this.world = world;
        // Autoflush pushes each println into the buffer, so run sees it at once.
        this.console = Main.start(world, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        // The byte count before these lines is a boundary between earlier writes, so slicing the
        // bytes there never splits a character.
        int start = printed.size();
        for (String line : lines) {
            console.handle(line);
        }
        byte[] all = printed.toByteArray();
        return new String(all, start, all.length - start, StandardCharsets.UTF_8);
    }

    /** The stand-in server the console runs. */
    net.minecraft.server.MinecraftServer server() {
        return console.server();
    }

    /** Everything printed since the start. */
    String output() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        // Only the server stops here. The world directory stays on disk so that another console
        // can open it again.
        console.stop();
    }

    private static Path newWorld() {
        try {
            return Files.createTempDirectory("world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
