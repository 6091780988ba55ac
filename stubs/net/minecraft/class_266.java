// Stand-in for Minecraft's ScoreboardObjective (class_266): only what this mod calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Stores every argument but reads back only the name, where Minecraft's objective also exposes and
 * updates the rest.
 */
public class class_266 {
    private final class_269 scoreboard;
    private final String name;
    private final class_274 criterion;
    private final class_2561 displayName;
    private final class_274.class_275 renderType;
    private final boolean displayAutoUpdate;
    @Nullable private final class_9022 numberFormat;

    public class_266(class_269 scoreboard, String name, class_274 criterion, class_2561 displayName,
            class_274.class_275 renderType, boolean displayAutoUpdate, @Nullable class_9022 numberFormat) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.criterion = criterion;
        this.displayName = displayName;
        this.renderType = renderType;
        this.displayAutoUpdate = displayAutoUpdate;
        this.numberFormat = numberFormat;
    }

    public String method_1113() {
        return name;
    }
}
