// Stand-in for Minecraft's Formatting (class_124): only what this mod calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public enum class_124 {
    field_1077("DARK_GREEN", 0x00AA00),
    field_1062("DARK_AQUA", 0x00AAAA),
    field_1079("DARK_RED", 0xAA0000),
    field_1064("DARK_PURPLE", 0xAA00AA),
    field_1065("GOLD", 0xFFAA00),
    field_1080("GRAY", 0xAAAAAA),
    field_1063("DARK_GRAY", 0x555555),
    field_1078("BLUE", 0x5555FF),
    field_1060("GREEN", 0x55FF55),
    field_1075("AQUA", 0x55FFFF),
    field_1061("RED", 0xFF5555),
    field_1076("LIGHT_PURPLE", 0xFF55FF),
    field_1054("YELLOW", 0xFFFF55),
    field_1068("WHITE", 0xFFFFFF),
    field_1067("BOLD", null);

    private final String formattingName;
    @Nullable private final Integer colorValue;

    class_124(String formattingName, @Nullable Integer colorValue) {
        this.formattingName = formattingName;
        this.colorValue = colorValue;
    }

    /** True for a colour, false for a modifier such as bold. */
    public boolean method_543() {
        return colorValue != null;
    }

    @Nullable
    public Integer method_532() {
        return colorValue;
    }

    /**
     * Gives the lowercase name here, such as dark_green, whereas Minecraft's Formatting gives the
     * section sign followed by its format code.
     */
    @Override
    public String toString() {
        return formattingName.toLowerCase(java.util.Locale.ROOT);
    }
}
