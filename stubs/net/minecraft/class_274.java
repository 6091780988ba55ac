// Stand-in for Minecraft's ScoreboardCriterion (class_274): only what this mod calls.
package net.minecraft;

public class class_274 {
    public static final class_274 field_1468 = new class_274("dummy");

    private final String name;

    public class_274(String name) {
        this.name = name;
    }

    /** ScoreboardCriterion.RenderType. */
    public enum class_275 {
        field_1472
    }
}
