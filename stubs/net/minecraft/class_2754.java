// Stand-in for Minecraft's EnumProperty (class_2754): only what this mod calls.
package net.minecraft;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public final class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final List<T> values;

    private class_2754(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    @SafeVarargs
    public static <T extends Enum<T>> class_2754<T> method_11850(String name, Class<T> type, T... values) {
        return new class_2754<>(name, type, values.length == 0 ? Arrays.asList(type.getEnumConstants()) : Arrays.asList(values));
    }

    @Override
    public List<T> method_11898() {
        return values;
    }

    @Override
    public String method_11901(T value) {
        // Lowercases toString, where Minecraft uses the value's own string id, so ids that differ
        // from the constant name won't match.
        return value.toString().toLowerCase(Locale.ROOT);
    }

    @Override
    public Optional<T> method_11900(String name) {
        for (T value : values) {
            if (method_11901(value).equals(name)) return Optional.of(value);
        }
        return Optional.empty();
    }
}
