// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225): only what this mod calls.
package net.minecraft;

public class class_3225 {
    protected final class_3222 field_14008;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) {
        this.field_14008 = player;
    }

    public class_1934 method_14257() {
        return gameMode;
    }

    /** Sets the game mode; false when it already was that mode. */
    public boolean method_30118(class_1934 gameMode) {
        if (gameMode == this.gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        field_14008.method_31549().field_7477 = gameMode == class_1934.field_9220;
        return true;
    }
}
