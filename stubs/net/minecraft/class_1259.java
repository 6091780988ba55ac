// Stand-in for Minecraft's BossBar (class_1259): only what this mod calls.
package net.minecraft;

import java.util.UUID;

public abstract class class_1259 {
    private final UUID uuid;
    protected class_2561 field_5777;
    protected float field_5774;
    protected class_1260 field_5778;
    protected class_1261 field_5779;

    public class_1259(UUID uuid, class_2561 name, class_1260 color, class_1261 style) {
        this.uuid = uuid;
        this.field_5777 = name;
        this.field_5778 = color;
        this.field_5779 = style;
        this.field_5774 = 1.0F;
    }

    public void method_5413(class_2561 name) {
        this.field_5777 = name;
    }

    public void method_5408(float percent) {
        this.field_5774 = percent;
    }

    public void method_5416(class_1260 color) {
        this.field_5778 = color;
    }

    /** BossBar.Color. */
    public enum class_1260 {
        field_5784("red"),
        field_5785("green"),
        field_5782("yellow"),
        field_5783("purple"),
        field_5786("white");

        private final String name;

        class_1260(String name) {
            this.name = name;
        }

        public String method_5421() {
            return name;
        }
    }

    /** BossBar.Style. */
    public enum class_1261 {
        field_5795
    }
}
