package com.wallet.api;

/**
 * Per-player currency display preferences.
 *
 * <p>Controls whether balance changes are shown as a scoreboard line, an
 * action-bar message, a boss-bar flash, or any combination of the three.
 */
public record DisplayPreference(
    boolean scoreboardMirror,
    boolean actionbar,
    boolean bossbar
) {

    /**
     * All-off default.
     */
    public static final DisplayPreference DEFAULTS = new DisplayPreference(false, false, false);
}
