// Stand-in for Minecraft's EntitySelector (class_2300): only what this mod calls.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/**
 * One target as typed: a player name, a UUID, {@code @s} (the source itself), {@code @p} (the
 * nearest player) or {@code @n[type=ID,name=NAME]} (the nearest entity matching the filters). It is
 * resolved against the source when the command runs.
 */
public class class_2300 {
    static final SimpleCommandExceptionType PLAYER_NOT_FOUND =
            new SimpleCommandExceptionType(class_2561.method_43470("No player was found"));
    static final SimpleCommandExceptionType ENTITY_NOT_FOUND =
            new SimpleCommandExceptionType(class_2561.method_43470("No entity was found"));

    private final String target;
    private final boolean playersOnly;

    public class_2300(String target, boolean playersOnly) {
        this.target = target;
        this.playersOnly = playersOnly;
    }

    public class_1297 method_9809(class_2168 source) throws CommandSyntaxException {
        class_1297 entity = find(source);
        if (entity == null || (playersOnly && !(entity instanceof class_3222))) {
            throw (playersOnly ? PLAYER_NOT_FOUND : ENTITY_NOT_FOUND).create();
        }
        return entity;
    }

    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        if (find(source) instanceof class_3222 player) {
            return player;
        }
        throw PLAYER_NOT_FOUND.create();
    }

    @Nullable
    private class_1297 find(class_2168 source) {
        class_3324 players = source.method_9211().method_3760();
        switch (target) {
            case "@s":
                return source.method_9228();
            case "@p": {
                class_3222 nearest = null;
                double best = Double.MAX_VALUE;
                for (class_3222 player : players.method_14571()) {
                    double distance = player.method_5707(source.method_9222());
                    if (!player.method_14239() && distance < best) {
                        best = distance;
                        nearest = player;
                    }
                }
                return nearest;
            }
            // @a, @e and @r are not treated as selectors here and fall through to the player-name
            // lookup, where Minecraft resolves them as selectors.
            default:
                if (target.startsWith("@n")) {
                    return nearest(source);
                }
                break;
        }
        UUID uuid = parseUuid(target);
        if (uuid == null) {
            return players.method_14566(target);
        }
        class_3222 player = players.method_14602(uuid);
        if (player != null || playersOnly) {
            return player;
        }
        for (class_3218 world : source.method_9211().method_3738()) {
            class_1297 entity = world.method_14190(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /** {@code @n[type=ID,name=NAME]}: the entity nearest the source whose type id and name match the filters given. */
    @Nullable
    private class_1297 nearest(class_2168 source) {
        String type = null;
        String name = null;
        if (target.startsWith("@n[") && target.endsWith("]")) {
            // Only type and name are read, and a leading ! is not taken as negation; options such
            // as distance, limit or tag are skipped without error, where Minecraft's selector
            // parser applies or rejects them.
            for (String filter : target.substring(3, target.length() - 1).split(",")) {
                String[] pair = filter.split("=", 2);
                if (pair.length == 2 && pair[0].equals("type")) {
                    type = pair[1].contains(":") ? pair[1] : "minecraft:" + pair[1];
                } else if (pair.length == 2 && pair[0].equals("name")) {
                    name = pair[1];
                }
            }
        }
        class_1297 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_3218 world : source.method_9211().method_3738()) {
            for (class_1297 entity : world.entities()) {
                class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
                if ((type != null && (id == null || !id.toString().equals(type)))
                        || (name != null && !name.equals(entity.method_5477().getString()))) {
                    continue;
                }
                double distance = entity.method_73189().method_1025(source.method_9222());
                if (distance < bestDistance) {
                    best = entity;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    @Nullable
    private static UUID parseUuid(String text) {
        try {
            return text.indexOf('-') > 0 ? UUID.fromString(text) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
