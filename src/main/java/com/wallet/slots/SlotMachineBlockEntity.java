/*
 * Holds one slot machine's saved settings (owner, theme, betting bounds, reward mode, fixed bet,
 * default payline tier and each player's bet and tier choices) and runs at most one
 * SlotMachineEngine at a time, with a SlotMachineDisplay built around it. Players get an engine
 * through getOrCreateEngine, and a rising redstone edge starts a spin through triggerRedstoneSpin.
 * serverTick then advances the engine, reports the result to a waiting remote player, pushes
 * snapshots to companions and ticks the display. Theme and reward-mode changes drop the engine and
 * display so the next engine is built with the new values.
 */
package com.wallet.slots;

import com.wallet.common.BettingConfig;
import com.wallet.common.CasinoConfigurable;
import com.wallet.common.CasinoSound;
import com.wallet.common.OwnedBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

public class SlotMachineBlockEntity extends class_2586 implements CasinoConfigurable {

    @Nullable
    private UUID ownerUuid;
    private String themeId = "standard";
    /**
     * Min 1, max 1000 and "coins" are also the fallbacks method_11014 passes to
     * BettingConfig.load.
     */
    private BettingConfig bettingConfig = new BettingConfig(1L, 1000L, "coins");
    private SlotRewardMode rewardMode = SlotRewardMode.CURRENCY;
    /**
     * Every setter clamps this into the current min/max range; it is the bet a player gets before
     * storing a preference of their own.
     */
    private long fixedBet = 1L;
    private SlotMachineEngine.PaylineTier paylineTier = SlotMachineEngine.PaylineTier.SINGLE;
    /**
     * Entries are clamped when written, but a later min/max change does not rewrite them, so
     * resolvePlayerPreferences clamps again on every read.
     */
    private final Map<UUID, PlayerSlotPreferences> playerPreferences = new HashMap<>();

    @Nullable
    private transient SlotMachineEngine activeEngine;
    @Nullable
    private transient UUID activePlayerUuid;
    @Nullable
    private transient SlotMachineDisplay display;
    /**
     * Previous redstone state, kept so that only a rising edge starts a spin.
     */
    private transient boolean lastPowered;
    @Nullable
    private transient class_3222 remoteResultListener;

    public SlotMachineBlockEntity(class_2338 pos, class_2680 state) {
        super(SlotMachineRegistry.SLOT_MACHINE_BLOCK_ENTITY, pos, state);
    }

    @Override
    @Nullable
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    @Override
    public void setOwner(UUID uuid) {
        this.ownerUuid = uuid;
        this.method_5431();
    }

    // --- Theme ---

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
        // Dropping the engine and display makes the next getOrCreateEngine build an engine with
        // the new theme.
        this.activeEngine = null;
        this.destroyDisplay();
        this.method_5431();
    }

    @Override
    public long getMinBet() {
        return bettingConfig.minBet();
    }

    @Override
    public void setMinBet(long minBet) {
        long clamped = Math.max(1L, minBet);
        this.bettingConfig = new BettingConfig(clamped, Math.max(clamped, bettingConfig.maxBet()), bettingConfig.currencyId());
        this.fixedBet = Math.max(clamped, Math.min(fixedBet, bettingConfig.maxBet()));
        this.method_5431();
    }

    @Override
    public long getMaxBet() {
        return bettingConfig.maxBet();
    }

    @Override
    public void setMaxBet(long maxBet) {
        // The maximum never drops below the minimum. Example: with min 10, setMaxBet(5) stores 10,
        // and fixedBet is then forced to 10.
        this.bettingConfig = new BettingConfig(bettingConfig.minBet(), Math.max(bettingConfig.minBet(), maxBet), bettingConfig.currencyId());
        this.fixedBet = Math.max(bettingConfig.minBet(), Math.min(fixedBet, bettingConfig.maxBet()));
        this.method_5431();
    }

    @Override
    public String getCurrencyId() {
        return bettingConfig.currencyId();
    }

    @Override
    public void setCurrencyId(String currencyId) {
        this.bettingConfig = new BettingConfig(bettingConfig.minBet(), bettingConfig.maxBet(), currencyId);
        this.method_5431();
    }

    public long getFixedBet() {
        return fixedBet;
    }

    public void setFixedBet(long fixedBet) {
        // Example: with range 1–1000, setFixedBet(5000) stores 1000 and setFixedBet(0) stores 1.
        this.fixedBet = Math.max(bettingConfig.minBet(), Math.min(fixedBet, bettingConfig.maxBet()));
        this.method_5431();
    }

    public SlotMachineEngine.PaylineTier getPaylineTier() {
        return paylineTier;
    }

    public void setPaylineTier(SlotMachineEngine.PaylineTier tier) {
        // A null tier falls back to SINGLE, so paylineTier is never null.
        this.paylineTier = tier != null ? tier : SlotMachineEngine.PaylineTier.SINGLE;
        this.method_5431();
    }

    public long getPreferredBet(UUID playerUuid) {
        return resolvePlayerPreferences(playerUuid).bet();
    }

    public SlotMachineEngine.PaylineTier getPreferredPaylineTier(UUID playerUuid) {
        return resolvePlayerPreferences(playerUuid).paylineTier();
    }

    /**
     * Keeps the player's current resolved tier and replaces only the bet;
     * rememberPlayerPaylineTier does the reverse.
     */
    public void rememberPlayerBet(UUID playerUuid, long bet) {
        rememberPlayerSettings(playerUuid, bet, getPreferredPaylineTier(playerUuid));
    }

    public void rememberPlayerPaylineTier(UUID playerUuid, SlotMachineEngine.PaylineTier tier) {
        rememberPlayerSettings(playerUuid, getPreferredBet(playerUuid), tier);
    }

    public void rememberPlayerSettings(UUID playerUuid, long bet, @Nullable SlotMachineEngine.PaylineTier tier) {
        // Calls with a null player change nothing.
        if (playerUuid == null) {
            return;
        }

        // A null tier becomes the machine default, and the bet is clamped. Example: bet 0 with min
        // 1 is stored as 1.
        PlayerSlotPreferences resolved = resolvePreferences(
                new PlayerSlotPreferences(bet, tier != null ? tier : paylineTier),
                bettingConfig.minBet(),
                bettingConfig.maxBet(),
                fixedBet,
                paylineTier
        );
        playerPreferences.put(playerUuid, resolved);
        this.method_5431();
    }

    public SlotMachineTheme getTheme() {
        // A theme id that matches no theme, including one read from storage, still gives a usable
        // STANDARD theme.
        SlotMachineTheme theme = SlotMachineThemes.byId(themeId);
        return theme != null ? theme : SlotMachineThemes.STANDARD;
    }

    // --- Reward Mode ---

    public SlotRewardMode getRewardMode() {
        return rewardMode;
    }

    public void toggleRewardMode() {
        // Ignored while a round is in progress. Otherwise the mode advances and the engine is
        // discarded, so the next engine uses the new mode.
        if (activeEngine != null && activeEngine.getPhase() != SlotMachineEngine.Phase.IDLE) return;
        this.rewardMode = rewardMode.next();
        this.activeEngine = null;
        this.destroyDisplay();
        this.method_5431();
    }

    @Override
    public String getConfigDisplayName() {
        return getTheme().displayName() + " Slot Machine";
    }

    // --- Engine Lifecycle ---

    @Nullable
    public SlotMachineEngine getOrCreateEngine(UUID playerUuid) {
        // The same player gets the existing engine back in any phase. Another player gets null
        // while that engine is not IDLE. If the engine is idle, it is cancelled and replaced, and
        // the display is rebuilt. playerUuid must be non-null because equals is called on it.
        if (activeEngine != null && playerUuid.equals(activePlayerUuid)) {
            return activeEngine;
        }
        if (activeEngine != null && activeEngine.getPhase() != SlotMachineEngine.Phase.IDLE) {
            return null;
        }
        if (activeEngine != null) activeEngine.cancel();
        // The engine takes the currency id at creation, so a later setCurrencyId only affects
        // engines built afterwards.
        activeEngine = new SlotMachineEngine(getTheme(), bettingConfig.currencyId(), rewardMode);
        activePlayerUuid = playerUuid;
        // Only the player's tier is applied here; the bet is not.
        activeEngine.setPaylineTier(getPreferredPaylineTier(playerUuid));
        rebuildDisplay();
        return activeEngine;
    }

    @Nullable
    public SlotMachineEngine getActiveEngine() {
        return activeEngine;
    }

    public boolean hasDisplay() {
        return display != null;
    }

    // --- Redstone ---

    public void onRedstoneChange(boolean powered) {
        // Two powered calls in a row trigger one spin. Because lastPowered starts false after a
        // reload, the first powered call after loading counts as an edge.
        if (powered && !lastPowered) {
            triggerRedstoneSpin();
        }
        lastPowered = powered;
    }

    private void triggerRedstoneSpin() {
        // An idle engine is reused even if a player created it, and activePlayerUuid is left
        // unchanged; a new engine with no player is made only when there is none.
        if (activeEngine != null && activeEngine.getPhase() != SlotMachineEngine.Phase.IDLE) return;
        if (activeEngine == null) {
            activeEngine = new SlotMachineEngine(getTheme(), bettingConfig.currencyId(), rewardMode);
            activePlayerUuid = null;
            rebuildDisplay();
        }
        activeEngine.startRedstoneSpin();
    }

    // --- Server Tick ---

    public void setRemoteResultListener(class_3222 player) {
        // A later call replaces any earlier listener, so only the most recent player receives the
        // result.
        this.remoteResultListener = player;
    }

    public void serverTick() {
        if (activeEngine == null) return;

        // The phase before tick() is needed to spot transitions.
        SlotMachineEngine.Phase before = activeEngine.getPhase();
        activeEngine.tick();

        // The result is sent only on the SPINNING-to-RESULT step and the listener is cleared, so
        // each registration gets at most one result.
        if (before == SlotMachineEngine.Phase.SPINNING
                && activeEngine.getPhase() == SlotMachineEngine.Phase.RESULT
                && remoteResultListener != null) {
            sendRemoteResult(remoteResultListener, activeEngine.getLastResult());
            remoteResultListener = null;
        }

        // Snapshots go out on every non-IDLE tick, plus one more on the tick the engine returns to
        // IDLE, so companions see the final idle state.
        if (activeEngine.getPhase() != SlotMachineEngine.Phase.IDLE || before != activeEngine.getPhase()) {
            SlotNetworking.pushSnapshotToCompanions(this, activeEngine);
        }

        // The display ticks only while field_11863 is a class_3218.
        if (display != null && field_11863 instanceof class_3218 sw) {
            display.tick(sw);
        }
    }

    private void sendRemoteResult(class_3222 player, @Nullable SlotMachineEngine.SpinResult result) {
        // Nothing is sent if there is no result or the engine has been removed.
        if (result == null || activeEngine == null) return;
        SlotMachineTheme theme = getTheme();

        class_2561 prefix = class_2561.method_43470("[" + theme.displayName() + "] ").method_27692(theme.accentColor());
        SlotMachinePresentation.ResultSummary summary = SlotMachinePresentation.resultSummary(activeEngine, result);
        player.method_64398(prefix.method_27661().method_10852(class_2561.method_43470(summary.headline()).method_27692(summary.color())));
        for (String line : summary.details()) {
            player.method_64398(class_2561.method_43470("  " + line).method_27692(class_124.field_1080));
        }

        // A jackpot plays the theme's jackpot sound at volume 1.0, other non-loss outcomes play
        // the small-win sound at 0.8, and a loss plays no sound.
        if (result.outcome() == SlotMachineEngine.SpinResult.Outcome.JACKPOT) {
            CasinoSound.playToPlayer(player, theme.jackpotSound(), class_3419.field_15250, 1.0f, 1.0f);
        } else if (result.outcome() != SlotMachineEngine.SpinResult.Outcome.LOSS) {
            CasinoSound.playToPlayer(player, theme.smallWinSound(), class_3419.field_15250, 0.8f, 1.0f);
        }
    }

    // --- Display ---

    private void rebuildDisplay() {
        // The old display is destroyed first so that at most one exists. When field_11863 is not a
        // class_3218, the engine is kept but display stays null.
        destroyDisplay();
        if (activeEngine == null) return;
        if (!(field_11863 instanceof class_3218 sw)) return;
        // The display is oriented from the block state's FACING property.
        class_2350 facing = method_11010().method_11654(SlotMachineBlock.FACING);
        display = new SlotMachineDisplay(activeEngine, field_11867, facing);
        display.spawn(sw);
    }

    private void destroyDisplay() {
        if (display != null) {
            display.destroy();
            display = null;
        }
    }

    @Override
    public void method_11012() {
        // The listener, display and engine are released before super.method_11012 runs.
        this.remoteResultListener = null;
        destroyDisplay();
        if (activeEngine != null) {
            activeEngine.cancel();
            activeEngine = null;
        }
        super.method_11012();
    }

    // --- Persistence ---

    @Override
    protected void method_11007(class_11372 view) {
        super.method_11007(view);
        OwnedBlockEntity.saveOwner(view, ownerUuid);
        view.method_71469("ThemeId", themeId);
        BettingConfig.save(view, bettingConfig);
        view.method_71469("RewardMode", rewardMode.name());
        view.method_71466("FixedBet", fixedBet);
        view.method_71469("PaylineTier", paylineTier.name());
        // Preferences are flattened into indexed keys plus a count. Indices follow HashMap
        // iteration order, so they can differ between saves, but within one save they are
        // contiguous from 0.
        view.method_71465("PlayerPreferenceCount", playerPreferences.size());
        int index = 0;
        for (Map.Entry<UUID, PlayerSlotPreferences> entry : playerPreferences.entrySet()) {
            view.method_71469("PlayerPreferenceUuid" + index, entry.getKey().toString());
            view.method_71466("PlayerPreferenceBet" + index, entry.getValue().bet());
            view.method_71469("PlayerPreferencePaylineTier" + index, entry.getValue().paylineTier().name());
            index++;
        }
    }

    @Override
    protected void method_11014(class_11368 view) {
        super.method_11014(view);
        this.ownerUuid = OwnedBlockEntity.loadOwner(view);
        // These defaults match the field initializers, so missing keys load as a new machine.
        this.themeId = view.method_71428("ThemeId", "standard");
        this.bettingConfig = BettingConfig.load(view, 1L, 1000L, "coins");
        String modeStr = view.method_71428("RewardMode", SlotRewardMode.CURRENCY.name());
        // An unknown stored name falls back to CURRENCY instead of failing the load; the same
        // holds for the payline tier below.
        try {
            this.rewardMode = SlotRewardMode.valueOf(modeStr);
        } catch (IllegalArgumentException e) {
            this.rewardMode = SlotRewardMode.CURRENCY;
        }
        // Read without clamping. The fallback is the min bet that was just loaded, so
        // bettingConfig must be loaded before this line.
        this.fixedBet = view.method_71425("FixedBet", bettingConfig.minBet());
        String tierStr = view.method_71428("PaylineTier", SlotMachineEngine.PaylineTier.SINGLE.name());
        try {
            this.paylineTier = SlotMachineEngine.PaylineTier.valueOf(tierStr);
        } catch (IllegalArgumentException e) {
            this.paylineTier = SlotMachineEngine.PaylineTier.SINGLE;
        }
        // Cleared first so that entries missing from storage do not survive a reload.
        this.playerPreferences.clear();
        // A negative stored count is treated as zero.
        int prefCount = Math.max(0, view.method_71424("PlayerPreferenceCount", 0));
        for (int index = 0; index < prefCount; index++) {
            String uuidRaw = view.method_71428("PlayerPreferenceUuid" + index, "");
            if (uuidRaw.isEmpty()) {
                continue;
            }

            try {
                UUID playerUuid = UUID.fromString(uuidRaw);
                // Missing bets and tiers fall back to the loaded fixedBet and paylineTier, which
                // is why those are read before this loop.
                long bet = view.method_71425("PlayerPreferenceBet" + index, fixedBet);
                String paylineRaw = view.method_71428("PlayerPreferencePaylineTier" + index, paylineTier.name());
                SlotMachineEngine.PaylineTier storedTier;
                try {
                    storedTier = SlotMachineEngine.PaylineTier.valueOf(paylineRaw);
                } catch (IllegalArgumentException ignored) {
                    storedTier = paylineTier;
                }
                playerPreferences.put(
                        playerUuid,
                        resolvePreferences(
                                new PlayerSlotPreferences(bet, storedTier),
                                bettingConfig.minBet(),
                                bettingConfig.maxBet(),
                                fixedBet,
                                paylineTier
                        )
                );
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * The bet is clamped into min/max, with min winning if min exceeds max. A missing preference
     * or tier takes the default, and a null default tier becomes SINGLE. Example: with range
     * 10–100 and default bet 500, a null preference resolves to bet 100, and a stored bet of 5
     * resolves to 10.
     */
    static PlayerSlotPreferences resolvePreferences(
            @Nullable PlayerSlotPreferences stored,
            long minBet,
            long maxBet,
            long defaultBet,
            @Nullable SlotMachineEngine.PaylineTier defaultTier
    ) {
        long fallbackBet = Math.max(minBet, Math.min(defaultBet, maxBet));
        SlotMachineEngine.PaylineTier fallbackTier = defaultTier != null
                ? defaultTier
                : SlotMachineEngine.PaylineTier.SINGLE;
        if (stored == null) {
            return new PlayerSlotPreferences(fallbackBet, fallbackTier);
        }

        long resolvedBet = Math.max(minBet, Math.min(stored.bet(), maxBet));
        SlotMachineEngine.PaylineTier resolvedTier = stored.paylineTier() != null
                ? stored.paylineTier()
                : fallbackTier;
        return new PlayerSlotPreferences(resolvedBet, resolvedTier);
    }

    private PlayerSlotPreferences resolvePlayerPreferences(@Nullable UUID playerUuid) {
        // A null player and a player with no map entry both resolve to the machine's fixedBet and
        // paylineTier.
        if (playerUuid == null) {
            return resolvePreferences(null, bettingConfig.minBet(), bettingConfig.maxBet(), fixedBet, paylineTier);
        }

        return resolvePreferences(
                playerPreferences.get(playerUuid),
                bettingConfig.minBet(),
                bettingConfig.maxBet(),
                fixedBet,
                paylineTier
        );
    }

    /**
     * Pairs one player's remembered bet with their payline tier.
     */
    record PlayerSlotPreferences(long bet, SlotMachineEngine.PaylineTier paylineTier) {
    }
}
