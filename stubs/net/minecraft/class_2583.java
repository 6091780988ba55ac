// Stand-in for Minecraft's Style (class_2583): only what this mod calls.
package net.minecraft;

import java.util.Objects;
import org.jetbrains.annotations.Nullable;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    /** RGB colour, or null when unset. */
    @Nullable private final Integer color;
    @Nullable private final Boolean bold;
    @Nullable private final Boolean italic;
    @Nullable private final class_2558 clickEvent;

    private class_2583(@Nullable Integer color, @Nullable Boolean bold, @Nullable Boolean italic,
            @Nullable class_2558 clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = clickEvent;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, italic, clickEvent);
    }

    public class_2583 method_10977(@Nullable class_124 formatting) {
        Integer rgb = formatting == null ? null : formatting.method_532();
        return new class_2583(rgb, bold, italic, clickEvent);
    }

    public class_2583 method_10982(@Nullable Boolean bold) {
        return new class_2583(color, bold, italic, clickEvent);
    }

    public class_2583 method_10978(@Nullable Boolean italic) {
        return new class_2583(color, bold, italic, clickEvent);
    }

    public class_2583 method_10958(@Nullable class_2558 clickEvent) {
        return new class_2583(color, bold, italic, clickEvent);
    }

    /** Applies a formatting: a colour sets the colour, BOLD sets bold. */
    public class_2583 method_27706(class_124 formatting) {
        if (formatting.method_543()) {
            return method_10977(formatting);
        }
        // Italic, underline, reset and every other non-colour formatting leave the style unchanged
        // here, unlike Minecraft, where each sets its flag and reset gives the empty style.
        return formatting == class_124.field_1067 ? method_10982(true) : this;
    }

    /** Keeps this style's values and takes the unset ones from the parent. */
    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(
                color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                clickEvent != null ? clickEvent : parent.clickEvent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 other && Objects.equals(color, other.color)
                && Objects.equals(bold, other.bold) && Objects.equals(italic, other.italic)
                && Objects.equals(clickEvent, other.clickEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, clickEvent);
    }
}
