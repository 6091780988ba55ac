/*
 * Shows a settings menu for one player and one currency, with toggles for the actionbar, bossbar
 * and scoreboard mirror flags in slots 2, 4 and 6 and a back button in slot 8. The constructor
 * draws it once through redraw, which reads the stored DisplayPreference from the wallet service.
 * Each toggle stores a new preference with one flag flipped, then calls redraw so the items match
 * what was stored. The back button passes the same service and currency id to a fresh
 * WalletMainGui.
 */
package com.wallet.gui;

import com.wallet.api.DisplayPreference;
import com.wallet.service.SqliteWalletService;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_124;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * GUI for toggling display preferences:
 * actionbar, bossbar, scoreboard mirror.
 */
public final class WalletDisplayGui extends SimpleGui {

    private final SqliteWalletService wallet;
    private final String currencyId;

    public WalletDisplayGui(class_3222 player, SqliteWalletService wallet, String currencyId) {
        super(class_3917.field_18664, player, false);
        this.wallet = wallet;
        this.currencyId = currencyId;
        this.setTitle(class_2561.method_43470("Display Settings"));
        redraw();
    }

    /**
     * Rebuilds slots 2, 4, 6 and 8 from the preference as it is now stored, replacing the elements
     * set by any earlier call.
     */
    private void redraw() {
        DisplayPreference pref = wallet.getDisplayPreference(player.method_5667(), currencyId);

        // Actionbar toggle (slot 2)
        this.setSlot(2, makeToggle("Actionbar", pref.actionbar(), () -> {
            // All three toggles build the record as (scoreboardMirror, actionbar, bossbar), so
            // flipping only one argument keeps the other two flags as read. pref is captured when
            // this redraw runs, and the redraw after each click installs new callbacks holding the
            // newly stored value.
            DisplayPreference updated = new DisplayPreference(pref.scoreboardMirror(), !pref.actionbar(), pref.bossbar());
            wallet.setDisplayPreference(player.method_5667(), currencyId, updated);
            redraw();
        }));

        // Bossbar toggle (slot 4)
        this.setSlot(4, makeToggle("Bossbar", pref.bossbar(), () -> {
            DisplayPreference updated = new DisplayPreference(pref.scoreboardMirror(), pref.actionbar(), !pref.bossbar());
            wallet.setDisplayPreference(player.method_5667(), currencyId, updated);
            redraw();
        }));

        // Scoreboard mirror toggle (slot 6)
        this.setSlot(6, makeToggle("Scoreboard Mirror", pref.scoreboardMirror(), () -> {
            DisplayPreference updated = new DisplayPreference(!pref.scoreboardMirror(), pref.actionbar(), pref.bossbar());
            wallet.setDisplayPreference(player.method_5667(), currencyId, updated);
            redraw();
        }));

        // Back button (slot 8)
        this.setSlot(8, new GuiElementBuilder(class_1802.field_8107)
                .setName(class_2561.method_43470("Back").method_27692(class_124.field_1068))
                .setCallback((index, click, action, gui) -> {
                    // Builds a new main menu instead of reopening an earlier one, so the balance
                    // it shows is read again.
                    new WalletMainGui(player, wallet, currencyId).open();
                })
                .build());
    }

    /**
     * enabled picks both the item and the name colour, so label "Bossbar" with enabled true
     * becomes "Bossbar: ON". The callback ignores its arguments, so any click type runs onClick.
     */
    private GuiElementBuilder makeToggle(String label, boolean enabled, Runnable onClick) {
        return new GuiElementBuilder(enabled ? class_1802.field_8131 : class_1802.field_8298)
                .setName(class_2561.method_43470(label + ": " + (enabled ? "ON" : "OFF"))
                        .method_27692(enabled ? class_124.field_1060 : class_124.field_1080))
                .addLoreLine(class_2561.method_43470("Click to toggle").method_27692(class_124.field_1063))
                .setCallback((index, click, action, gui) -> onClick.run());
    }
}
