// Stand-in for Minecraft's ServerBossBar (class_3213): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();

    public class_3213(class_2561 name, class_1260 color, class_1261 style) {
        super(UUID.randomUUID(), name, color, style);
    }

    @Override
    public void method_5408(float percent) {
        if (percent != this.field_5774) {
            super.method_5408(percent);
            sendUpdate();
        }
    }

    @Override
    public void method_5413(class_2561 name) {
        if (!name.equals(this.field_5777)) {
            super.method_5413(name);
            sendUpdate();
        }
    }

    @Override
    public void method_5416(class_1260 color) {
        if (color != this.field_5778) {
            super.method_5416(color);
            sendUpdate();
        }
    }

    public void method_14088(class_3222 player) {
        // No visibility check: Minecraft's boss bar sends the add only while the bar is visible,
        // while this stub always records it.
        if (players.add(player)) {
            player.recordSent("bossbar", describe());
        }
    }

    public void method_14089(class_3222 player) {
        if (players.remove(player)) {
            player.recordSent("bossbar", "removed");
        }
    }

    public void method_14094() {
        for (class_3222 player : new ArrayList<>(players)) {
            method_14089(player);
        }
    }

    public Collection<class_3222> method_14092() {
        return Collections.unmodifiableCollection(players);
    }

    private void sendUpdate() {
        String line = describe();
        for (class_3222 player : players) {
            player.recordSent("bossbar", line);
        }
    }

    private String describe() {
        return field_5777.getString() + " [" + Math.round(field_5774 * 100.0F) + "%, " + field_5778.method_5421() + "]";
    }
}
