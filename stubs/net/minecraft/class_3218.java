// Stand-in for Minecraft's ServerWorld (class_3218): only what this mod calls; the server ticks it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> registryKey) {
        super(registryKey, false);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    /** One world tick: time advances, entities tick, then block-entity tickers run. */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        // The shouldKeepTicking argument is ignored here, whereas Minecraft passes it on to chunk
        // ticking.
        time++;
        tickEntities();
        tickBlockEntities();
    }

    /** Host side: a player joins this world (it is kept in the entity list). */
    public void method_18207(class_3222 player) {
        method_8649(player);
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (entity instanceof class_3222 player) players.add(player);
        }
        return players;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> List<T> method_18198(class_1299<T> type, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (entity.method_5864() == type && predicate.test((T) entity)) found.add((T) entity);
        }
        return found;
    }

    /** Particles are only seen by clients; the stand-in shows none and reports zero sent. */
    public <T extends class_2394> int method_65096(T particle, double x, double y, double z, int count,
                                                   double deltaX, double deltaY, double deltaZ, double speed) {
        return 0;
    }
}
