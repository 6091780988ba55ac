// Stand-in for Minecraft's ItemGroup (class_1761): a creative tab with a name, an icon and the entries its collector adds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> iconSupplier;
    private final class_7914 entryCollector;
    private List<class_1799> displayStacks = List.of();

    protected class_1761(class_2561 displayName, Supplier<class_1799> iconSupplier, class_7914 entryCollector) {
        this.displayName = displayName;
        this.iconSupplier = iconSupplier;
        this.entryCollector = entryCollector;
    }

    public class_2561 method_7737() {
        return displayName;
    }

    public class_1799 method_7747() {
        // The supplier runs on every call; Minecraft caches the first icon.
        return iconSupplier.get();
    }

    /** Runs the entry collector again and keeps the stacks it added. */
    public void method_47306(class_8128 context) {
        List<class_1799> stacks = new ArrayList<>();
        entryCollector.accept(context, stack -> stacks.add(stack));
        this.displayStacks = List.copyOf(stacks);
    }

    public List<class_1799> method_47313() {
        return displayStacks;
    }

    /** Where a tab sits in the creative screen. */
    public enum class_7915 {
        field_41049, // TOP
        field_41050 // BOTTOM
    }

    /** What the creative screen is showing for (only whether the viewer has operator rights here). */
    public record class_8128(boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    @FunctionalInterface
    public interface class_7704 {
        void method_45420(class_1799 stack);

        default void method_45421(class_1935 item) {
            method_45420(new class_1799(item));
        }
    }

    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> iconSupplier = () -> class_1799.field_8037;
        private class_7914 entryCollector = (context, entries) -> {
        };

        /**
         * Row and column are ignored here; Minecraft keeps them to place the tab.
         */
        public class_7913(class_7915 row, int column) {
        }

        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> iconSupplier) {
            this.iconSupplier = iconSupplier;
            return this;
        }

        public class_7913 method_47317(class_7914 entryCollector) {
            this.entryCollector = entryCollector;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(displayName, iconSupplier, entryCollector);
        }
    }
}
