// Stand-in for Minecraft's Direction (class_2350): only what this mod calls.
package net.minecraft;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public enum class_2350 {
    field_11033("down", 0, -1, 0, -1),
    field_11036("up", 0, 1, 0, -1),
    field_11043("north", 0, 0, -1, 2),
    field_11035("south", 0, 0, 1, 0),
    field_11039("west", -1, 0, 0, 1),
    field_11034("east", 1, 0, 0, 3);

    private static final class_2350[] BY_HORIZONTAL = {field_11035, field_11039, field_11043, field_11034};

    private final String id;
    private final int offsetX;
    private final int offsetY;
    private final int offsetZ;
    private final int horizontal;

    class_2350(String id, int offsetX, int offsetY, int offsetZ, int horizontal) {
        this.id = id;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.horizontal = horizontal;
    }

    public int method_10148() {
        return offsetX;
    }

    public int method_10164() {
        return offsetY;
    }

    public int method_10165() {
        return offsetZ;
    }

    /** Horizontal index: south 0, west 1, north 2, east 3; -1 for up and down. */
    public int method_10161() {
        return horizontal;
    }

    public static class_2350 method_10139(int index) {
        // Negative indices wrap with floorMod here, so -1 gives east; Minecraft takes the absolute
        // value of index % 4, so -1 gives west.
        return BY_HORIZONTAL[Math.floorMod(index, 4)];
    }

    public static class_2350 method_10150(double yaw) {
        return method_10139((int) Math.floor(yaw / 90.0 + 0.5) & 3);
    }

    public float method_10144() {
        return (horizontal & 3) * 90.0F;
    }

    public String method_10151() {
        return id;
    }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public class_2350 method_10160() {
        return switch (this) {
            case field_11043 -> field_11039;
            case field_11039 -> field_11035;
            case field_11035 -> field_11034;
            case field_11034 -> field_11043;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    @Override
    public String toString() {
        return method_10151();
    }

    // Stand-in for Minecraft's Direction.Type (class_2350.class_2353).
    public enum class_2353 implements Iterable<class_2350>, Predicate<class_2350> {
        field_11062(field_11043, field_11034, field_11035, field_11039);

        private final List<class_2350> directions;

        class_2353(class_2350... directions) {
            this.directions = Arrays.asList(directions);
        }

        @Override
        public Iterator<class_2350> iterator() {
            return directions.iterator();
        }

        @Override
        public boolean test(class_2350 direction) {
            return directions.contains(direction);
        }
    }
}
