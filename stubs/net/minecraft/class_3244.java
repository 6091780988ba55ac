// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): only what this mod calls.
package net.minecraft;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

/** Ties a player to its connection: packets go out through it, and disconnecting ends the player's session. */
public class class_3244 {
    protected final MinecraftServer field_45012;
    protected final class_2535 field_45013;
    public class_3222 field_14140;
    private boolean disconnected;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player, class_8792 clientData) {
        this.field_45012 = server;
        this.field_45013 = connection;
        this.field_14140 = player;
        player.field_13987 = this;
    }

    public class_3222 method_32311() {
        return field_14140;
    }

    public void method_14364(class_2596<?> packet) {
        field_45013.method_10743(packet);
    }

    /** Closes the connection and takes the player off the server, as a client leaving does. */
    public void method_52396(class_2561 reason) {
        field_45013.method_10747(reason);
        method_10839(reason);
    }

    /** Runs once when the connection ends: the player leaves the player list and Fabric's DISCONNECT fires. */
    public void method_10839(class_2561 reason) {
        if (disconnected) {
            return;
        }
        disconnected = true;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, field_45012);
        field_45012.method_3760().method_14611(field_14140);
    }
}
