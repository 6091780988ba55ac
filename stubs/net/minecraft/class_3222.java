// Stand-in for Minecraft's ServerPlayerEntity (class_3222): only what this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BiConsumer;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public class class_3222 extends class_1657 {
    private static final int KEPT_LINES = 1000;

    /** Told of every line a player is sent (player, "kind: text"); the console sets it to print them. */
    public static volatile BiConsumer<class_3222, String> sentListener = (player, line) -> { };

    private final MinecraftServer server;
    public class_3244 field_13987;
    public final class_3225 field_13974;
    private final List<String> sentLines = new ArrayList<>();
    private boolean disconnected;
    private int screenHandlerSyncId;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 clientOptions) {
        super(world, profile);
        this.server = server;
        this.field_13974 = new class_3225(this);
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() {
        return (class_3218) method_73183();
    }

    public boolean method_14239() {
        return disconnected;
    }

    /** Marks the player as gone and closes its open screen; the player manager calls this when it leaves. */
    public void method_14231() {
        this.disconnected = true;
        method_7346();
    }

    /**
     * Each tick the open screen is closed if the player may no longer use it, otherwise it sends its
     * updates (an sgui GUI ticks through this).
     */
    @Override
    public void method_5773() {
        super.method_5773();
        // Minecraft sends the screen's updates before this check; here the check comes first.
        if (!field_7512.method_7597(this)) {
            method_7346();
        }
        field_7512.method_7623();
    }

    @Override
    public boolean method_68878() {
        return field_13974.method_14257() == class_1934.field_9220;
    }

    /** Operators (see the player manager) have level 4, everyone else 0. */
    public int getPermissionLevel() {
        return server.method_3760().isOperator(method_5667()) ? 4 : 0;
    }

    /** A command source that runs as this player and answers in its chat. */
    public class_2168 getCommandSource() {
        return new class_2168(this::method_64398, method_73189(), method_51469(), getPermissionLevel(), server, this);
    }

    // ---- what the player is sent ----

    public void method_64398(class_2561 message) {
        recordSent("chat", message.getString());
    }

    /** With overlay the text goes to the action bar, otherwise to chat. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        recordSent(overlay ? "actionbar" : "chat", message.getString());
    }

    /** Keeps one line of what this player was sent and passes it to {@link #sentListener}. */
    public void recordSent(String kind, String text) {
        String line = kind + ": " + text;
        synchronized (sentLines) {
            if (sentLines.size() == KEPT_LINES) {
                sentLines.remove(0);
            }
            sentLines.add(line);
        }
        sentListener.accept(this, line);
    }

    /** The newest lines this player was sent, oldest first, each "kind: text". */
    public List<String> getSentLines() {
        synchronized (sentLines) {
            return new ArrayList<>(sentLines);
        }
    }

    // ---- screens ----

    /** Opens the factory's screen in place of the current one (which is closed first). */
    @Override
    public OptionalInt method_17355(@Nullable class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        if (field_7512 != field_7498) {
            method_7346();
        }
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.method_17357(screenHandlerSyncId, method_31548(), this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        field_7512 = handler;
        recordSent("screen", factory.method_5476().getString());
        return OptionalInt.of(screenHandlerSyncId);
    }

    /**
     * Closes the open screen: the player's own handler is current again, then the closed handler's
     * onClosed runs (it may open another screen).
     */
    @Override
    public void method_7346() {
        class_1703 closing = field_7512;
        if (closing == field_7498) {
            return;
        }
        // Minecraft runs onClosed first and switches back afterwards; this stub switches first, so
        // a screen opened from onClosed stays current.
        field_7512 = field_7498;
        recordSent("screen", "closed");
        closing.method_7595(this);
    }

    @Override
    public void method_17354(int syncId, class_1916 offers, int levelProgress, int experience, boolean leveled,
            boolean refreshable) {
        for (int i = 0; i < offers.size(); i++) {
            class_1914 offer = offers.get(i);
            StringBuilder line = new StringBuilder("#").append(i).append(' ')
                    .append(describe(offer.method_19272()));
            class_1799 second = offer.method_8247();
            if (!second.method_7960()) {
                line.append(" + ").append(describe(second));
            }
            line.append(" -> ").append(describe(offer.method_8250()));
            recordSent("offer", line.toString());
        }
    }

    private static String describe(class_1799 stack) {
        return stack.method_7947() + "x " + stack.method_7964().getString();
    }
}
