/*
 * Every builder helper styles the item's name with a Tone's formatting, hides the default tooltip
 * and appends lore lines in argument order. Layout maps names to slot numbers, and Builder
 * validates them, so screens look slots up by key and a typo fails fast. Tone pairs a text
 * formatting with a pane item; titles use the formatting, while accent panes and disabled actions
 * use the pane.
 */
package com.wallet.common;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;

/**
 * Shared presentation helpers for casino GUIs: filler and accent panes, cards,
 * action buttons and named slot layouts.
 */
public final class CasinoGuiFrame {

    private CasinoGuiFrame() {
    }

    /**
     * Each tone carries a text formatting for titles and lore and a pane item. The DISABLED pane
     * also replaces the icon of any disabled action.
     */
    public enum Tone {
        SUMMARY(class_124.field_1065, class_1802.field_8703),
        PRIMARY(class_124.field_1060, class_1802.field_8581),
        SECONDARY(class_124.field_1075, class_1802.field_8196),
        DESTRUCTIVE(class_124.field_1061, class_1802.field_8879),
        NAVIGATION(class_124.field_1054, class_1802.field_8761),
        DISABLED(class_124.field_1080, class_1802.field_8871);

        private final class_124 formatting;
        private final class_1792 paneItem;

        Tone(class_124 formatting, class_1792 paneItem) {
            this.formatting = formatting;
            this.paneItem = paneItem;
        }

        public class_124 formatting() {
            return formatting;
        }

        public class_1792 paneItem() {
            return paneItem;
        }
    }

    public record Layout(int size, Map<String, Integer> slots) {
        /**
         * Copies into an immutable map, so neither the builder nor a caller's map can change a
         * built layout.
         */
        public Layout {
            slots = Map.copyOf(slots);
        }

        /**
         * Throws on an unknown key rather than returning a default, so a misspelled key fails on
         * the first draw instead of writing to slot 0.
         */
        public int slot(String key) {
            Integer slot = slots.get(key);
            if (slot == null) {
                throw new IllegalArgumentException("Unknown layout slot key: " + key);
            }
            return slot;
        }
    }

    public static Builder layout(int size) {
        return new Builder(size);
    }

    public static final class Builder {
        private final int size;
        private final LinkedHashMap<String, Integer> slots = new LinkedHashMap<>();

        private Builder(int size) {
            this.size = size;
        }

        /**
         * Rejects slots outside 0 to size-1 (e.g. 36 on a size-36 layout) and repeated keys. Two
         * different keys may still share one slot number.
         */
        public Builder slot(String key, int slot) {
            Objects.requireNonNull(key, "key");
            if (slot < 0 || slot >= size) {
                throw new IllegalArgumentException("Slot " + slot + " is outside layout size " + size);
            }
            if (slots.putIfAbsent(key, slot) != null) {
                throw new IllegalArgumentException("Duplicate layout slot key: " + key);
            }
            return this;
        }

        public Layout build() {
            return new Layout(size, slots);
        }
    }

    /**
     * Replaces slots 0 to size-1, so it must come before placing cards, not after.
     */
    public static void fill(SimpleGui gui, int size) {
        for (int slot = 0; slot < size; slot++) {
            gui.setSlot(slot, filler());
        }
    }

    /**
     * Always uses the SECONDARY pane, whatever the tone of the card placed nearby.
     */
    public static void accent(SimpleGui gui, int... slots) {
        for (int slot : slots) {
            gui.setSlot(slot, accentPane(Tone.SECONDARY));
        }
    }

    public static GuiElementBuilder filler() {
        return new GuiElementBuilder(class_1802.field_8157).setName(class_2561.method_43473()).hideDefaultTooltip();
    }

    public static GuiElementBuilder accentPane(Tone tone) {
        return new GuiElementBuilder(tone.paneItem()).setName(class_2561.method_43473()).hideDefaultTooltip();
    }

    public static GuiElementBuilder card(class_1792 item, String title, Tone tone, class_2561... lore) {
        GuiElementBuilder builder = new GuiElementBuilder(item)
                .setName(class_2561.method_43470(title).method_27692(tone.formatting()))
                .hideDefaultTooltip();
        for (class_2561 line : lore) {
            builder.addLoreLine(line);
        }
        return builder;
    }

    /**
     * A disabled action swaps its icon for the DISABLED pane and its title for DISABLED
     * formatting, but keeps the lore as given. Callers still attach click callbacks, so those
     * callbacks must check enablement themselves.
     */
    public static GuiElementBuilder action(
            class_1792 item,
            String title,
            Tone tone,
            boolean enabled,
            class_2561... lore
    ) {
        GuiElementBuilder builder = new GuiElementBuilder(enabled ? item : Tone.DISABLED.paneItem())
                .setName(class_2561.method_43470(title).method_27692((enabled ? tone : Tone.DISABLED).formatting()))
                .hideDefaultTooltip();
        for (class_2561 line : lore) {
            builder.addLoreLine(line);
        }
        return builder;
    }

    public static class_2561 line(String text, class_124 formatting) {
        return class_2561.method_43470(text).method_27692(formatting);
    }

    public static class_2561 line(String text, Tone tone) {
        return line(text, tone.formatting());
    }
}
