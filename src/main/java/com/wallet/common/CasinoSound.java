/*
 * Each send builds one sound packet placed at the receiving player's own coordinates and sends it
 * on that player's connection, so where the sound comes from only decides who hears it. playNear
 * chooses recipients by squared distance from an origin, and its block-position overload converts
 * the position to a vector first. Both playToPlayers and playNear funnel every recipient through
 * playToPlayer, so its skip checks apply everywhere.
 */
package com.wallet.common;

import java.util.Collection;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2767;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * Sends sound packets directly to players, played at each player's own position.
 * {@code playNear} reaches every player within the given radius.
 */
public final class CasinoSound {
    private CasinoSound() {}

    public static void playToPlayer(class_3222 player, class_3414 sound, class_3419 source, float volume, float pitch) {
        // Null players and players flagged by either status check are skipped silently rather than
        // raising an error.
        if (player == null || player.method_14239() || player.method_31481()) return;
        // The final argument is a seed drawn from the player's world random source.
        player.field_13987.method_14364(new class_2767(
                class_7923.field_41172.method_47983(sound),
                source,
                player.method_23317(), player.method_23318(), player.method_23321(),
                volume, pitch,
                player.method_51469().method_8409().method_43055()));
    }

    public static void playToPlayers(Collection<class_3222> players, class_3414 sound, class_3419 source, float volume, float pitch) {
        for (class_3222 player : players) {
            playToPlayer(player, sound, source, volume, pitch);
        }
    }

    public static void playNear(class_3218 level, class_243 origin, double radius, class_3414 sound, class_3419 source, float volume, float pitch) {
        // Compares squared distances so no square root is needed; e.g. radius 16 admits players
        // with squared distance up to 256, boundary included.
        double radiusSqr = radius * radius;
        for (class_3222 player : level.method_18456()) {
            if (player.method_5707(origin) <= radiusSqr) {
                playToPlayer(player, sound, source, volume, pitch);
            }
        }
    }

    public static void playNear(class_3218 level, class_2338 pos, double radius, class_3414 sound, class_3419 source, float volume, float pitch) {
        playNear(level, pos.method_46558(), radius, sound, source, volume, pitch);
    }
}
