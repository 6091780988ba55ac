// Stand-in for Minecraft's Scoreboard (class_269): only what this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    /** Scores by holder name, then by objective name. */
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();

    @Nullable
    public class_266 method_1170(String name) {
        return objectives.get(name);
    }

    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName,
            class_274.class_275 renderType, boolean displayAutoUpdate, @Nullable class_9022 numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        class_266 objective = new class_266(this, name, criterion, displayName, renderType, displayAutoUpdate, numberFormat);
        objectives.put(name, objective);
        return objective;
    }

    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        String holderName = holder.method_5820();
        String objectiveName = objective.method_1113();
        Map<String, Integer> byObjective = scores.computeIfAbsent(holderName, k -> new HashMap<>());
        byObjective.putIfAbsent(objectiveName, 0);
        return new class_9014() {
            @Override
            public int method_55409() {
                return byObjective.getOrDefault(objectiveName, 0);
            }

            @Override
            public void method_55410(int score) {
                byObjective.put(objectiveName, score);
                // The console prints a player's score change, as it prints boss bars.
                if (holder instanceof class_3222 player) {
                    player.recordSent("scoreboard", objectiveName + " = " + score);
                }
            }
        };
    }
}
