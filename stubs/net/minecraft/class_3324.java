// Stand-in for Minecraft's PlayerManager (class_3324): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/** The online players, by UUID in join order, and the operators. */
public class class_3324 {
    private final MinecraftServer server;
    private final Map<UUID, class_3222> players = new LinkedHashMap<>();
    private final Set<UUID> operators = new HashSet<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /**
     * A player joins through the given connection: it gets its network handler, enters the player
     * list and its world, and Fabric's JOIN fires.
     */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        class_3222 previous = players.get(player.method_5667());
        if (previous != null && previous != player) {
            previous.field_13987.method_52396(class_2561.method_43470("You logged in from another location"));
        }
        class_3244 handler = new class_3244(server, connection, player, clientData);
        players.put(player.method_5667(), player);
        player.method_51469().method_18207(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, ServerPlayNetworking.getSender(player), server);
    }

    /** The player leaves: it is marked disconnected and removed from the list and its world. */
    public void method_14611(class_3222 player) {
        // Minecraft also saves the player's data here; this stub writes nothing to disk.
        player.method_14231();
        player.method_5650(class_1297.class_5529.field_27001);
        players.remove(player.method_5667(), player);
    }

    @Nullable
    public class_3222 method_14602(UUID uuid) {
        return players.get(uuid);
    }

    @Nullable
    public class_3222 method_14566(String name) {
        for (class_3222 player : players.values()) {
            if (player.method_7334().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public List<class_3222> method_14571() {
        return Collections.unmodifiableList(new ArrayList<>(players.values()));
    }

    /** Gives or takes operator rights (permission level 4). */
    public void setOperator(UUID uuid, boolean op) {
        if (op) {
            operators.add(uuid);
        } else {
            operators.remove(uuid);
        }
    }

    public boolean isOperator(UUID uuid) {
        return operators.contains(uuid);
    }
}
