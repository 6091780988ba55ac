// Stand-in for the dedicated server's start (net.minecraft.server.Main): does the host's part for the mods on the
// classpath (entrypoints, commands, lifecycle events, ticks) and reads console lines from stdin.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;
import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SimpleGui;
import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;
import io.netty.channel.embedded.EmbeddedChannel;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1713;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2598;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Unlike Minecraft's server Main, which reads the EULA and server.properties and then starts a
 * dedicated server, this one runs the server in-process and takes player joins, ticks and player
 * actions as console lines.
 */
public final class Main {
    private static boolean modsInitialised;

    private final MinecraftServer server;
    private final class_2170 commands;
    private final PrintStream out;
    private final Map<class_3222, String> shownGuis = new HashMap<>();

    private Main(MinecraftServer server, class_2170 commands, PrintStream out) {
        this.server = server;
        this.commands = commands;
        this.out = out;
    }

    /** java net.minecraft.server.Main [worldFolder]: starts the server and reads console lines until stop or end of input. */
    public static void main(String[] args) throws InterruptedException {
        // The only argument here is the world folder, defaulting to "world"; Minecraft's Main
        // instead parses named options such as --world and --nogui.
        Main console = start(Path.of(args.length > 0 ? args[0] : "world"), System.out);
        console.out.println("Done! Type a console line, or stop.");
        // Lines are read on their own thread, so the server keeps ticking while the console waits; empty = end of input.
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(Optional.of(line));
                }
            } catch (IOException e) {
                console.out.println("Error: " + e);
            }
            lines.add(Optional.empty());
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            // Ticks run on this same thread between console lines, one every 50 ms as in
            // Minecraft's 20-per-second loop, rather than on a separate server thread; a line
            // arriving early is handled at once and the tick schedule stays fixed.
            Optional<String> line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == null) {
                console.tick();
                nextTick += 50_000_000L;
            } else if (line.isEmpty() || !console.handle(line.get())) {
                break;
            }
        }
        console.stop();
    }

    /**
     * The host's part of a start: each mod's main entrypoint once per process, a server on the world folder, its
     * commands (CommandRegistrationCallback), SERVER_STARTING and STARTED, and the resource pack when a mod asked
     * for one.
     */
    public static Main start(Path worldFolder, PrintStream out) {
        if (!modsInitialised) {
            modsInitialised = true;
            for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
                mod.onInitialize();
            }
        }
        MinecraftServer server = new MinecraftServer(worldFolder);
        class_2170 commands = new class_2170(class_2170.class_5364.field_25421, new class_7157() { });
        Main console = new Main(server, commands, out);
        class_3222.sentListener = (player, line) -> out.println(player.method_7334().name() + " " + line);
        ServerPlayNetworking.setSentListener((player, payload) ->
                out.println(player.method_7334().name() + " payload: " + payload.method_56479().comp_2242()));
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        console.loadLevel();
        if (!PolymerResourcePackUtils.getModAssets().isEmpty() || PolymerResourcePackUtils.isRequired()) {
            PolymerResourcePackUtils.buildMain(server.method_27050(net.minecraft.class_5218.field_24188)
                    .resolve("polymer").resolve("resource_pack.zip"));
        }
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return console;
    }

    public MinecraftServer server() {
        return server;
    }

    /** One server tick, then what changed in the players' open GUIs is printed. */
    public void tick() {
        server.tick();
        printGuis();
    }

    /** As the host's shutdown: SERVER_STOPPING fires, then every player leaves, the level is saved and STOPPED fires. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (class_3222 player : server.method_3760().method_14571()) {
            player.field_13987.method_52396(class_2561.method_43470("Server closed"));
        }
        saveLevel();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    /** The world's blocks, block entities and entities, kept in the world folder between runs. */
    private Path levelFile() {
        return server.method_27050(net.minecraft.class_5218.field_24188).resolve("level.dat");
    }

    private void saveLevel() {
        // The whole level goes into one level.dat stream here, whereas Minecraft keeps world
        // settings in level.dat and chunks in region files.
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(levelFile())))) {
            server.method_30002().saveLevel(data);
        } catch (IOException e) {
            out.println("Error: could not save the level: " + e);
        }
    }

    private void loadLevel() {
        if (!Files.exists(levelFile())) {
            return;
        }
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(Files.newInputStream(levelFile())))) {
            server.method_30002().loadLevel(data);
        } catch (IOException e) {
            out.println("Error: could not load the level: " + e);
        }
    }

    /** Runs one console line; false on stop. Errors print one line and the console goes on. */
    public boolean handle(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        try {
            String[] words = line.split("\\s+");
            switch (words[0]) {
                case "stop" -> {
                    return false;
                }
                case "tick" -> {
                    int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < count; i++) {
                        tick();
                    }
                }
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "leave" -> player(words[1]).field_13987.method_52396(class_2561.method_43470("Disconnected"));
                default -> {
                    // Only lines starting with a slash reach the command dispatcher here, while
                    // Minecraft's server console runs any line as a command, with or without the
                    // slash.
                    if (line.startsWith("/")) {
                        commands.method_44252(consoleSource(), line.substring(1));
                    } else {
                        playerLine(player(words[0]), line.substring(words[0].length()).strip(), words);
                    }
                }
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
        printGuis();
        return true;
    }

    private void playerLine(class_3222 player, String rest, String[] words) {
        if (rest.startsWith("/")) {
            commands.method_44252(player.getCommandSource(), rest.substring(1));
            return;
        }
        switch (words[1]) {
            case "hold" -> {
                class_2960 id = class_2960.method_60654(words[2]);
                int count = words.length > 3 ? Integer.parseInt(words[3]) : 1;
                // Slot 0 is the selected hotbar slot, the main hand.
                player.method_31548().method_5447(0, new class_1799(class_7923.field_41178.method_63535(id), count));
            }
            case "sneak" -> player.method_5660(words[2].equals("on"));
            case "tp" -> {
                player.method_5814(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                if (words.length > 5) {
                    player.method_36456(Float.parseFloat(words[5]));
                }
            }
            case "inv" -> {
                for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
                    class_1799 stack = player.method_31548().method_5438(slot);
                    if (!stack.method_7960()) {
                        out.println(name(player) + " inv " + slot + ": " + describe(stack));
                    }
                }
            }
            case "use" -> {
                class_2338 pos = new class_2338(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                class_2350 face = words.length > 5 ? face(words[5]) : class_2350.field_11036;
                class_243 hit = words.length > 8
                        ? new class_243(Double.parseDouble(words[6]), Double.parseDouble(words[7]), Double.parseDouble(words[8]))
                        : new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
                class_1799 held = player.method_5998(class_1268.field_5808);
                out.println(name(player) + " use: " + player.field_13974.method_14262(player, player.method_51469(), held,
                        class_1268.field_5808, new class_3965(hit, face, pos, false)));
            }
            case "break" -> out.println(name(player) + " break: " + player.field_13974.method_14266(
                    new class_2338(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]))));
            case "interact" -> out.println(name(player) + " interact: "
                    + entity(player, words[2]).method_5688(player, class_1268.field_5808));
            case "click" -> {
                if (!(player.field_7512 instanceof VirtualScreenHandler handler)) {
                    throw new IllegalStateException("no GUI open");
                }
                String how = words.length > 3 ? words[3] : "left";
                ClickType type = switch (how) {
                    case "right" -> ClickType.MOUSE_RIGHT;
                    case "shift" -> ClickType.MOUSE_LEFT_SHIFT;
                    default -> ClickType.MOUSE_LEFT;
                };
                handler.getGui().click(Integer.parseInt(words[2]), type,
                        how.equals("shift") ? class_1713.field_7794 : class_1713.field_7790);
            }
            case "trade" -> {
                if (!(player.field_7512 instanceof class_1728 merchant)) {
                    throw new IllegalStateException("no merchant screen open");
                }
                merchant.method_20215(Integer.parseInt(words[2]));
                out.println(name(player) + " trade: " + describe(merchant.method_7601(player, 2)));
            }
            case "close" -> player.method_7346();
            default -> throw new IllegalArgumentException("unknown console line");
        }
    }

    private void join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, name);
        class_3222 player = new class_3222(server, server.method_30002(), profile, class_8791.method_53821());
        player.method_5814(0.5, 64, 0.5);
        server.method_3760().setOperator(uuid, op);
        class_2535 connection = new class_2535(class_2598.field_11941);
        new EmbeddedChannel(connection);
        server.method_3760().method_14570(connection, player, class_8792.method_53824(profile, false));
        out.println(name + " joined the game");
    }

    private static class_2350 face(String name) {
        return switch (name) {
            case "down" -> class_2350.field_11033;
            case "north" -> class_2350.field_11043;
            case "south" -> class_2350.field_11035;
            case "west" -> class_2350.field_11039;
            case "east" -> class_2350.field_11034;
            default -> class_2350.field_11036;
        };
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    /** An entity by network id, or the nearest one to the player whose type id (or its path) is given. */
    private class_1297 entity(class_3222 player, String ref) {
        class_1297 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1297 entity : player.method_51469().entities()) {
            class_2960 type = class_7923.field_41177.method_10221(entity.method_5864());
            boolean match = ref.matches("\\d+") ? entity.method_5628() == Integer.parseInt(ref)
                    : type != null && (type.toString().equals(ref) || type.method_12832().equals(ref));
            double distance = entity.method_73189().method_1025(player.method_73189());
            if (match && entity != player && distance < bestDistance) {
                best = entity;
                bestDistance = distance;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no entity " + ref);
        }
        return best;
    }

    private class_2168 consoleSource() {
        class_2165 output = message -> out.println("[Server] " + message.getString());
        // This console source sits at the origin with permission level 4, while Minecraft's own
        // server source is placed at the overworld spawn.
        return new class_2168(output, class_243.field_1353, server.method_30002(), 4, server, null);
    }

    /** Prints a player's open GUI (title, then each non-empty slot) when it opened or changed. */
    private void printGuis() {
        for (class_3222 player : server.method_3760().method_14571()) {
            String shown = null;
            if (player.field_7512 instanceof VirtualScreenHandler handler) {
                SimpleGui gui = handler.getGui();
                StringBuilder text = new StringBuilder(name(player)).append(" gui: ")
                        .append(gui.getTitle() == null ? "" : gui.getTitle().getString());
                for (int slot = 0; slot < gui.getSize(); slot++) {
                    if (gui.getSlot(slot) != null && !gui.getSlot(slot).getItemStack().method_7960()) {
                        text.append('\n').append(name(player)).append("   slot ").append(slot).append(": ")
                                .append(describe(gui.getSlot(slot).getItemStack()));
                    }
                }
                shown = text.toString();
            }
            if (shown != null && !shown.equals(shownGuis.get(player))) {
                out.println(shown);
            }
            shownGuis.put(player, shown);
        }
    }

    private static String describe(class_1799 stack) {
        if (stack.method_7960()) {
            return "empty";
        }
        StringBuilder text = new StringBuilder().append(stack.method_7947()).append("x ")
                .append(class_7923.field_41178.method_10221(stack.method_7909()))
                .append(" \"").append(stack.method_7964().getString()).append('"');
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null) {
            for (class_2561 line : lore.lines()) {
                text.append(" | ").append(line.getString());
            }
        }
        return text.toString();
    }

    private static String name(class_3222 player) {
        return player.method_7334().name();
    }
}
