// Stand-in for Minecraft's DyeColor (class_1767): the sixteen colours in vanilla order.
package net.minecraft;

public enum class_1767 {
    field_7952(0, "white", 0xFFFFFF),
    field_7946(1, "orange", 0xFF681F),
    field_7958(2, "magenta", 0xFF00FF),
    field_7951(3, "light_blue", 0x9AC0CD),
    field_7947(4, "yellow", 0xFFFF00),
    field_7961(5, "lime", 0xBFFF00),
    field_7954(6, "pink", 0xFF69B4),
    field_7944(7, "gray", 0x808080),
    field_7967(8, "light_gray", 0xD3D3D3),
    field_7955(9, "cyan", 0x00FFFF),
    field_7945(10, "purple", 0xA020F0),
    field_7966(11, "blue", 0x0000FF),
    field_7957(12, "brown", 0x8B4513),
    field_7942(13, "green", 0x00FF00),
    field_7964(14, "red", 0xFF0000),
    field_7963(15, "black", 0x000000);

    private final int id;
    private final String name;
    private final int signColor;

    class_1767(int id, String name, int signColor) {
        this.id = id;
        this.name = name;
        this.signColor = signColor;
    }

    public int method_7789() {
        return id;
    }

    public String method_7792() {
        return name;
    }

    public int method_16357() {
        return signColor;
    }

    /** The colour with this id; an unknown id gives white, as vanilla does. */
    public static class_1767 method_7791(int id) {
        class_1767[] all = values();
        return id >= 0 && id < all.length ? all[id] : field_7952;
    }
}
