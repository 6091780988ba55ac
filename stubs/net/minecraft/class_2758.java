// Stand-in for Minecraft's IntProperty (class_2758): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class class_2758 extends class_2769<Integer> {
    private final int min;
    private final int max;
    private final List<Integer> values;

    private class_2758(String name, int min, int max) {
        super(name, Integer.class);
        // Only max above min is checked, while Minecraft's int property also rejects a negative
        // min.
        if (max <= min) throw new IllegalArgumentException("max must be above min for " + name);
        this.min = min;
        this.max = max;
        List<Integer> all = new ArrayList<>();
        for (int i = min; i <= max; i++) all.add(i);
        this.values = List.copyOf(all);
    }

    public static class_2758 method_11867(String name, int min, int max) {
        return new class_2758(name, min, max);
    }

    @Override
    public List<Integer> method_11898() {
        return values;
    }

    @Override
    public String method_11901(Integer value) {
        return value.toString();
    }

    @Override
    public Optional<Integer> method_11900(String name) {
        try {
            int value = Integer.parseInt(name);
            return value >= min && value <= max ? Optional.of(value) : Optional.empty();
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }
}
