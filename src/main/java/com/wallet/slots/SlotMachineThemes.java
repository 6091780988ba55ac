/*
 * Builds the three slot machine themes once, when the class is initialized, and exposes them as
 * constants, as an ordered list and through a lookup by id. For each theme the static block
 * creates six symbols, a pool of loot entries for five of them, and reel strips from
 * ReelStripFactory. It then passes all of these, with sounds, a color and numeric settings, to the
 * SlotMachineTheme constructor. Enchanted loot goes through two helpers that put off building the
 * item stack until a function is called with a reg argument. Static initializers run in source
 * order, so ALL, declared below the static block, is built only after the three constants have
 * been assigned.
 */
package com.wallet.slots;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2378;
import net.minecraft.class_3417;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/** Defines all slot machine themes with their symbols, loot pools, and settings. */
public final class SlotMachineThemes {

    /**
     * No instances are made. Every member is static, and all state is fixed once the static block
     * finishes.
     */
    private SlotMachineThemes() {}

    // ── Standard Theme ───────────────────────────────────────────────────────

    public static final SlotMachineTheme STANDARD;
    /**
     * Like STANDARD and END, this is a blank final. The static block must assign it exactly once,
     * and the compiler rejects any path that skips the assignment or repeats it.
     */
    public static final SlotMachineTheme NETHER;
    public static final SlotMachineTheme END;

    static {
        // Standard theme symbols
        SlotSymbol ironPick   = new SlotSymbol(class_1802.field_8403,  "Iron Pickaxe",   2, 80,  10);
        // Each regular symbol takes an item, a display name and three ints. Down the list the
        // first int rises from 2 to 20, and the second and third fall from 80 and 10 to 3 and 0.
        SlotSymbol ironIngot  = new SlotSymbol(class_1802.field_8620,  "Iron Ingot",     8, 25,  4);
        SlotSymbol coal       = new SlotSymbol(class_1802.field_8713,  "Coal",           12, 10,  2);
        SlotSymbol copper     = new SlotSymbol(class_1802.field_27022, "Copper Ingot",   15, 5,   1);
        SlotSymbol bread      = new SlotSymbol(class_1802.field_8229,  "Bread",          20, 3,   0);
        // This is the only symbol built with the extra true argument. Its three ints are all zero,
        // and it gets no entry in standardPools, so a get on the frozen pool map returns null for
        // it.
        SlotSymbol stdWild    = new SlotSymbol(class_1802.field_8449,  "Wild",           0,  0,   0, true);

        // The list order here is the order handed to both ReelStripFactory and the theme. List.of
        // rejects null elements, so a null symbol would make class initialization fail.
        List<SlotSymbol> standardSymbols = List.of(ironPick, ironIngot, coal, copper, bread, stdWild);

        // The map gets one pool per non-wild symbol and is then frozen with Map.copyOf. The copy
        // is unmodifiable, rejects null keys and values, and does not keep this map's insertion
        // order. In each LootEntry the last int is the weight, the same position enchBook and
        // enchItem fill with their weight argument.
        Map<SlotSymbol, List<LootEntry>> standardPools = new LinkedHashMap<>();

        // Iron Pickaxe pool
        standardPools.put(ironPick, List.of(
            new LootEntry(class_1802.field_8403, 1, 1, 5),
            new LootEntry(class_1802.field_8371, 1, 1, 5),
            new LootEntry(class_1802.field_8475, 1, 1, 4),
            new LootEntry(class_1802.field_8743, 1, 1, 4),
            new LootEntry(class_1802.field_8523, 1, 1, 3),
            new LootEntry(class_1802.field_8396, 1, 1, 3),
            new LootEntry(class_1802.field_8660, 1, 1, 3),
            new LootEntry(class_1802.field_8255, 1, 1, 4),
            new LootEntry(class_1802.field_8102, 1, 1, 3),
            new LootEntry(class_1802.field_8399, 1, 1, 2),
            new LootEntry(class_1802.field_8620, 6, 12, 5),
            enchItem(class_1802.field_8403, class_1893.field_9131, 2, 2),
            enchItem(class_1802.field_8371, class_1893.field_9118, 2, 2),
            new LootEntry(class_1802.field_8477, 1, 2, 1)
        ));

        // Iron Ingot pool
        standardPools.put(ironIngot, List.of(
            new LootEntry(class_1802.field_8620, 4, 8, 6),
            new LootEntry(class_1802.field_8675, 8, 16, 5),
            new LootEntry(class_1802.field_8550, 1, 2, 4),
            new LootEntry(class_1802.field_8255, 1, 1, 3),
            new LootEntry(class_1802.field_8868, 1, 1, 3),
            new LootEntry(class_1802.field_8251, 1, 1, 2),
            new LootEntry(class_1802.field_8557, 1, 1, 2),
            new LootEntry(class_1802.field_8884, 1, 1, 3),
            new LootEntry(class_1802.field_8076, 4, 8, 3),
            new LootEntry(class_1802.field_8773, 1, 2, 2)
        ));

        // Coal pool
        standardPools.put(coal, List.of(
            new LootEntry(class_1802.field_8713, 8, 16, 6),
            new LootEntry(class_1802.field_8810, 16, 32, 6),
            new LootEntry(class_1802.field_16539, 2, 4, 4),
            new LootEntry(class_1802.field_8665, 8, 16, 5),
            new LootEntry(class_1802.field_17346, 1, 2, 3),
            new LootEntry(class_1802.field_8797, 1, 3, 3)
        ));

        // Copper pool
        standardPools.put(copper, List.of(
            new LootEntry(class_1802.field_27022, 4, 12, 6),
            new LootEntry(class_1802.field_27070, 1, 1, 2),
            new LootEntry(class_1802.field_27051, 1, 2, 3),
            new LootEntry(class_1802.field_27071, 2, 4, 4),
            new LootEntry(class_1802.field_33401, 8, 16, 5),
            new LootEntry(class_1802.field_42716, 1, 1, 3)
        ));

        // Bread pool
        standardPools.put(bread, List.of(
            new LootEntry(class_1802.field_8229, 8, 16, 6),
            new LootEntry(class_1802.field_8071, 2, 4, 3),
            new LootEntry(class_1802.field_8176, 4, 8, 5),
            new LootEntry(class_1802.field_17534, 1, 1, 2),
            new LootEntry(class_1802.field_8279, 6, 12, 5),
            new LootEntry(class_1802.field_8423, 8, 16, 4),
            new LootEntry(class_1802.field_8741, 4, 8, 4),
            new LootEntry(class_1802.field_8509, 4, 8, 4)
        ));

        // The strips are built before the constructor call because the theme takes the finished
        // list as an argument. The key string passed here matches the theme id given just below.
        List<ReelStrip> stdStrips = ReelStripFactory.build("standard", standardSymbols);
        // The arguments are, in order: id, display name, symbols, strips, frozen pools, a long, an
        // item, an int, a second item, two sounds read through comp_349, two sounds passed as they
        // are, and a color. The long is 10 here, 25 for NETHER and 50 for END. The int is 2 in all
        // three themes, and the last three sounds are the same in all three.
        STANDARD = new SlotMachineTheme(
            "standard", "Slot Machine", standardSymbols, stdStrips,
            Map.copyOf(standardPools), 10L,
            class_1802.field_8620, 2, class_1802.field_8581,
            class_3417.field_15204.comp_349(),
            class_3417.field_14793.comp_349(),
            class_3417.field_14627,
            class_3417.field_15195,
            class_124.field_1060
        );

        // ── Nether Theme ─────────────────────────────────────────────────────

        SlotSymbol goldApple = new SlotSymbol(class_1802.field_8463,  "Golden Apple",  2, 100, 15);
        // The Nether symbols follow the standard layout. The first int rises from 2 to 20, and the
        // other two fall from 100 and 15 down to 4 and 0.
        SlotSymbol goldIngot = new SlotSymbol(class_1802.field_8695,  "Gold Ingot",    8, 40,  6);
        SlotSymbol lapis     = new SlotSymbol(class_1802.field_8759,  "Lapis Lazuli",  12, 15, 3);
        SlotSymbol amethyst  = new SlotSymbol(class_1802.field_27063, "Amethyst Shard",15, 8,  1);
        SlotSymbol goldNugget= new SlotSymbol(class_1802.field_8397,  "Gold Nugget",   20, 4,  0);
        // As in the standard theme, the wild symbol is last of the six and is the only one left
        // without a pool below.
        SlotSymbol netWild   = new SlotSymbol(class_1802.field_8183,  "Wild",          0, 0,  0, true);

        // netherSymbols gets the same List.of null check as the standard list, with the wild
        // symbol kept last.
        List<SlotSymbol> netherSymbols = List.of(goldApple, goldIngot, lapis, amethyst, goldNugget, netWild);

        // These pools mix plain entries with enchBook and enchItem entries. The level is the
        // second argument of enchBook and the third of enchItem, and the weight is last in both.
        Map<SlotSymbol, List<LootEntry>> netherPools = new LinkedHashMap<>();

        // Gold Apple pool
        netherPools.put(goldApple, List.of(
            new LootEntry(class_1802.field_8463, 1, 2, 4),
            new LootEntry(class_1802.field_8288, 1, 1, 1),
            new LootEntry(class_1802.field_8448, 1, 2, 3),
            new LootEntry(class_1802.field_8175, 1, 1, 3),
            new LootEntry(class_1802.field_8477, 2, 4, 2),
            new LootEntry(class_1802.field_8695, 8, 16, 4),
            enchBook(class_1893.field_9111, 2, 2),
            enchBook(class_1893.field_9131, 3, 2),
            enchBook(class_1893.field_9118, 2, 2),
            enchBook(class_1893.field_9119, 2, 2),
            enchItem(class_1802.field_8377, class_1893.field_9131, 2, 1),
            enchItem(class_1802.field_8802, class_1893.field_9118, 2, 1)
        ));

        // Gold Ingot pool
        netherPools.put(goldIngot, List.of(
            new LootEntry(class_1802.field_8695, 4, 8, 6),
            new LootEntry(class_1802.field_8463, 1, 1, 3),
            new LootEntry(class_1802.field_8494, 1, 2, 2),
            new LootEntry(class_1802.field_8071, 4, 8, 4),
            new LootEntry(class_1802.field_8597, 2, 4, 4),
            new LootEntry(class_1802.field_8862, 1, 1, 3),
            new LootEntry(class_1802.field_8753, 1, 1, 3),
            new LootEntry(class_1802.field_8845, 1, 1, 3)
        ));

        // Lapis pool
        netherPools.put(lapis, List.of(
            new LootEntry(class_1802.field_8759, 8, 16, 6),
            new LootEntry(class_1802.field_8287, 4, 8, 4),
            new LootEntry(class_1802.field_8055, 2, 4, 3),
            enchBook(class_1893.field_9131, 1, 2),
            enchBook(class_1893.field_9111, 1, 2),
            enchBook(class_1893.field_9118, 1, 2),
            enchBook(class_1893.field_9119, 1, 2),
            enchBook(class_1893.field_9124, 1, 2)
        ));

        // Amethyst pool
        netherPools.put(amethyst, List.of(
            new LootEntry(class_1802.field_27063, 4, 8, 6),
            new LootEntry(class_1802.field_27019, 2, 4, 4),
            new LootEntry(class_1802.field_27064, 2, 4, 4),
            new LootEntry(class_1802.field_27070, 1, 1, 3),
            new LootEntry(class_1802.field_35358, 1, 1, 1),
            enchBook(class_1893.field_9129, 3, 2),
            enchBook(class_1893.field_9127, 2, 2),
            enchBook(class_1893.field_9105, 1, 2)
        ));

        // Gold Nugget pool
        netherPools.put(goldNugget, List.of(
            new LootEntry(class_1802.field_8397, 8, 16, 6),
            new LootEntry(class_1802.field_8695, 1, 3, 5),
            new LootEntry(class_1802.field_33402, 4, 8, 4),
            new LootEntry(class_1802.field_8071, 2, 4, 4),
            new LootEntry(class_1802.field_8557, 1, 1, 3)
        ));

        // The build-then-construct order is the same as for STANDARD. NETHER differs in id, name,
        // symbols, pools, the long (25), both items, the first sound and the color.
        List<ReelStrip> netStrips = ReelStripFactory.build("nether", netherSymbols);
        // Only this first sound differs from the other themes. The comp_349 sound after it and the
        // two sounds passed as they are match STANDARD and END.
        NETHER = new SlotMachineTheme(
            "nether", "Nether Slots", netherSymbols, netStrips,
            Map.copyOf(netherPools), 25L,
            class_1802.field_8695, 2, class_1802.field_8879,
            class_3417.field_15047.comp_349(),
            class_3417.field_14793.comp_349(),
            class_3417.field_14627,
            class_3417.field_15195,
            class_124.field_1065
        );

        // ── End Theme ────────────────────────────────────────────────────────

        SlotSymbol netherStar    = new SlotSymbol(class_1802.field_8137,  "Nether Star",     1, 150, 20);
        SlotSymbol diamond       = new SlotSymbol(class_1802.field_8477,  "Diamond",         3, 60,  10);
        SlotSymbol emerald       = new SlotSymbol(class_1802.field_8687,  "Emerald",         5, 30,  5);
        SlotSymbol netheriteScrap= new SlotSymbol(class_1802.field_22021, "Netherite Scrap", 8, 15, 2);
        SlotSymbol diamondAxe    = new SlotSymbol(class_1802.field_8556,  "Diamond Axe",     15, 5,  1);
        SlotSymbol endWild       = new SlotSymbol(class_1802.field_8233,  "Wild",            0, 0,  0, true);

        // Unlike the other themes, the first int here runs from 1 to 15. The first symbol's second
        // and third ints (150 and 20) are the largest of any theme.
        List<SlotSymbol> endSymbols = List.of(netherStar, diamond, emerald, netheriteScrap, diamondAxe, endWild);

        // enchBook levels in these pools reach 5, while the highest enchBook level in NETHER is 3.
        // Some level-5 entries carry weight 1 and one carries weight 2.
        Map<SlotSymbol, List<LootEntry>> endPools = new LinkedHashMap<>();

        // Nether Star pool
        endPools.put(netherStar, List.of(
            new LootEntry(class_1802.field_8833, 1, 1, 1),
            new LootEntry(class_1802.field_22020, 1, 1, 2),
            new LootEntry(class_1802.field_8137, 1, 1, 3),
            new LootEntry(class_1802.field_8603, 1, 2, 3),
            new LootEntry(class_1802.field_8733, 2, 4, 3),
            enchBook(class_1893.field_9101, 1, 2),
            enchBook(class_1893.field_9130, 3, 2),
            enchBook(class_1893.field_9099, 1, 2),
            enchBook(class_1893.field_9118, 5, 1),
            enchBook(class_1893.field_9111, 4, 1),
            enchBook(class_1893.field_9131, 5, 1),
            enchItem(class_1802.field_22024, class_1893.field_9131, 4, 1),
            enchItem(class_1802.field_22022, class_1893.field_9118, 4, 1)
        ));

        // Diamond pool
        endPools.put(diamond, List.of(
            new LootEntry(class_1802.field_8477, 4, 8, 5),
            new LootEntry(class_1802.field_8377, 1, 1, 3),
            new LootEntry(class_1802.field_8802, 1, 1, 3),
            new LootEntry(class_1802.field_8058, 1, 1, 2),
            new LootEntry(class_1802.field_8805, 1, 1, 3),
            new LootEntry(class_1802.field_8348, 1, 1, 2),
            new LootEntry(class_1802.field_8285, 1, 1, 3),
            enchBook(class_1893.field_9119, 3, 2),
            enchBook(class_1893.field_9131, 4, 2),
            enchBook(class_1893.field_9110, 3, 2),
            enchItem(class_1802.field_8377, class_1893.field_9131, 3, 2),
            enchItem(class_1802.field_8802, class_1893.field_9110, 2, 2)
        ));

        // Emerald pool
        endPools.put(emerald, List.of(
            new LootEntry(class_1802.field_8687, 8, 16, 5),
            new LootEntry(class_1802.field_8733, 1, 2, 3),
            new LootEntry(class_1802.field_8287, 16, 32, 4),
            new LootEntry(class_1802.field_8288, 1, 1, 2),
            enchBook(class_1893.field_9124, 2, 2),
            enchBook(class_1893.field_9121, 2, 2),
            enchBook(class_1893.field_9103, 5, 2),
            enchBook(class_1893.field_9111, 3, 2),
            enchBook(class_1893.field_9097, 3, 1),
            enchBook(class_1893.field_9115, 3, 1)
        ));

        // Netherite Scrap pool
        endPools.put(netheriteScrap, List.of(
            new LootEntry(class_1802.field_22021, 1, 2, 5),
            new LootEntry(class_1802.field_8477, 2, 4, 4),
            new LootEntry(class_1802.field_8695, 8, 16, 4),
            new LootEntry(class_1802.field_8894, 8, 16, 3),
            enchBook(class_1893.field_9118, 4, 2),
            enchBook(class_1893.field_9111, 3, 2),
            enchBook(class_1893.field_9130, 2, 2),
            enchBook(class_1893.field_9129, 4, 2)
        ));

        // Diamond Axe pool
        endPools.put(diamondAxe, List.of(
            new LootEntry(class_1802.field_8556, 1, 1, 4),
            new LootEntry(class_1802.field_8250, 1, 1, 4),
            new LootEntry(class_1802.field_8527, 1, 1, 4),
            new LootEntry(class_1802.field_8477, 1, 2, 5),
            new LootEntry(class_1802.field_8773, 2, 4, 4),
            new LootEntry(class_1802.field_8494, 1, 2, 3),
            enchBook(class_1893.field_9131, 2, 2),
            enchBook(class_1893.field_9118, 2, 2),
            enchBook(class_1893.field_9119, 2, 2)
        ));

        // Same pattern again: the strips come from endSymbols, under the same string used as the
        // theme id.
        List<ReelStrip> endStrips = ReelStripFactory.build("end", endSymbols);
        // END keeps the int 2 and the three shared sounds. It differs in the long (50), both
        // items, the first sound and the color.
        END = new SlotMachineTheme(
            "end", "End Slots", endSymbols, endStrips,
            Map.copyOf(endPools), 50L,
            class_1802.field_8477, 2, class_1802.field_8739,
            class_3417.field_14725.comp_349(),
            class_3417.field_14793.comp_349(),
            class_3417.field_14627,
            class_3417.field_15195,
            class_124.field_1064
        );
    }

    // ── Helper factories ─────────────────────────────────────────────────────

    private static LootEntry enchBook(class_5321<class_1887> ench, int level, int weight) {
        // The entry's item is always class_1802.field_8598, with both ints set to 1. The function
        // body runs when the function is applied, not when the entry is built. The ench key is
        // therefore looked up only then, through the value reg returns.
        return new LootEntry(class_1802.field_8598, 1, 1, weight, reg -> {
            // A new stack is created on every call, so repeated calls never return the same stack
            // object.
            class_1799 stack = new class_1799(class_1802.field_8598);
            class_2378<class_1887> lookup = reg.method_30530(class_7924.field_41265);
            // The builder starts from class_9304.field_49385 and receives exactly one enchantment.
            // The level goes in unchanged: enchBook(x, 3, 2) yields a stack holding that
            // enchantment at level 3, in an entry of weight 2.
            class_9304.class_9305 m = new class_9304.class_9305(class_9304.field_49385);
            m.method_57547(lookup.method_46747(ench), level);
            // enchBook stores the component under class_9334.field_49643, while enchItem uses
            // class_9334.field_49633. Swapping the two keys changes which component the stack
            // carries.
            stack.method_57379(class_9334.field_49643, m.method_57549());
            return stack;
        });
    }

    /**
     * Works like enchBook, except the caller chooses the item and the component key differs. The
     * item is used both as the entry's item and as the item of every stack the function builds.
     */
    private static LootEntry enchItem(class_1792 item, class_5321<class_1887> ench, int level, int weight) {
        return new LootEntry(item, 1, 1, weight, reg -> {
            // The lambda captures item, and each call builds a fresh stack from it.
            class_1799 stack = new class_1799(item);
            class_2378<class_1887> lookup = reg.method_30530(class_7924.field_41265);
            class_9304.class_9305 m = new class_9304.class_9305(class_9304.field_49385);
            m.method_57547(lookup.method_46747(ench), level);
            // Unlike enchBook, this stores the component under class_9334.field_49633.
            stack.method_57379(class_9334.field_49633, m.method_57549());
            return stack;
        });
    }

    // ── Registry ─────────────────────────────────────────────────────────────

    public static final List<SlotMachineTheme> ALL = List.of(STANDARD, NETHER, END);

    /**
     * Scans ALL in the order STANDARD, NETHER, END and returns the first theme whose id equals the
     * argument exactly, case included. For example, "nether" returns NETHER, while "Nether"
     * matches nothing.
     */
    public static SlotMachineTheme byId(String id) {
        for (SlotMachineTheme t : ALL) {
            // The comparison calls equals on each theme's id, with the argument as the parameter,
            // so a null argument matches no theme instead of throwing.
            if (t.id().equals(id)) return t;
        }
        // No match, including a null id, returns null, so callers must check the result before
        // using it.
        return null;
    }
}
