/*
 * Shows one player a chest screen of roulette wagers on a shared engine and lets them watch the
 * spin. Slots 0–44 hold one page of bets from the selected catalog section, and slots 45–53 hold
 * navigation, chip, status, clear and spin buttons. Each tick it closes if the session was
 * released, toggles the result flash, plays sounds for state changes and rebuilds every slot.
 * Clicks change the engine or session, call session.syncViews and then redraw. Bet, chip and clear
 * actions take effect only while the engine phase is IDLE.
 */
package com.wallet.roulette;

import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.common.CasinoSound;
import com.wallet.common.ItemSettlement;
import com.wallet.service.SqliteWalletService;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;

import org.jetbrains.annotations.Nullable;

/**
 * Chest inventory for placing bets on the roulette wheel.
 */
public class RouletteGui extends SimpleGui {

    /**
     * Bottom-row button slots. The bet grid uses slots 0 to BET_SLOT_COUNT-1 (0–44), so these
     * start right after it at 45 and end at 53.
     */
    private static final int SLOT_SECTION_BACK = 45;
    private static final int SLOT_PAGE_BACK = 46;
    private static final int SLOT_PAGE_INFO = 47;
    private static final int SLOT_SECTION_NEXT = 48;
    private static final int SLOT_CHIP_DOWN = 49;
    private static final int SLOT_INFO = 50;
    private static final int SLOT_CHIP_UP = 51;
    private static final int SLOT_CLEAR = 52;
    private static final int SLOT_SPIN = 53;
    /**
     * In RESULT, flashOn flips whenever the engine state timer is a multiple of this value, e.g.
     * at timer 0, 5, 10. Each on or off stretch therefore spans five timer steps.
     */
    private static final int FLASH_INTERVAL = 5;

    /**
     * Shared handle that supplies the engine, holds the selected chip and is told about clear,
     * spin and close actions.
     */
    final RouletteSessionManager.SessionHandle session;
    private final RouletteEngine engine;
    private final Currency currency;
    /**
     * Computed once from the engine's max bet in the constructor, and cycled through by shiftChip.
     */
    private final List<Long> chipChoices;

    /**
     * View-only state for this screen: the section and page being browsed, and the blink state of
     * winning bets.
     */
    private RouletteGuiCatalog.Section section = RouletteGuiCatalog.Section.STRAIGHTS;
    private int pageIndex = 0;
    private boolean flashOn = true;
    /**
     * Snapshot of the previous tick that playSounds compares with the current engine state.
     * previousPocket starts at -1, so the first SPINNING tick plays a pocket sound unless the
     * engine also reports -1.
     */
    private RouletteEngine.Phase previousPhase = RouletteEngine.Phase.IDLE;
    private @Nullable RouletteEngine.BallPhase previousBallPhase = null;
    private int previousPocket = -1;

    /**
     * The currency is looked up once and is null if the lookup throws. redraw runs here so the
     * slots are filled before the screen is first shown.
     */
    public RouletteGui(class_3222 player, RouletteSessionManager.SessionHandle session) {
        super(class_3917.field_17327, player, false);
        this.session = session;
        this.engine = session.engine();
        this.currency = resolveCurrency(engine.getCurrencyId());
        this.chipChoices = RouletteSessionManager.chipChoices(engine.getMaxBet());
        this.setTitle(class_2561.method_43470("[Roulette]"));
        redraw();
    }

    @Override
    public void onTick() {
        // A released session stops the screen at once, before any engine state is read.
        if (session.isReleased()) {
            close();
            return;
        }
        // Outside RESULT the flash is forced on, so the next result starts with winners lit.
        if (engine.getPhase() == RouletteEngine.Phase.RESULT) {
            if (engine.getStateTimer() % FLASH_INTERVAL == 0) {
                flashOn = !flashOn;
            }
        } else {
            flashOn = true;
        }
        // playSounds must run before redraw, because it overwrites the previous-state fields that
        // the transition checks rely on.
        playSounds();
        redraw();
    }

    @Override
    public void onClose() {
        // The session is notified first, then the base class finishes closing.
        session.onGuiClosed();
        super.onClose();
    }

    private void redraw() {
        List<RouletteBet> bets = currentPageBets();
        // Slots past the current page's length are cleared, so moving to a shorter page leaves no
        // stale bets behind.
        for (int slot = 0; slot < RouletteGuiCatalog.BET_SLOT_COUNT; slot++) {
            if (slot < bets.size()) {
                setSlot(slot, buildBetElement(bets.get(slot)));
            } else {
                clearSlot(slot);
            }
        }

        // The bottom row is rebuilt on every redraw because its labels and enabled states depend
        // on phase, page, chip and balance.
        setSlot(SLOT_SECTION_BACK, buildSectionShift(-1));
        setSlot(SLOT_PAGE_BACK, buildPageShift(-1));
        setSlot(SLOT_PAGE_INFO, buildPageInfo());
        setSlot(SLOT_SECTION_NEXT, buildSectionShift(1));
        setSlot(SLOT_CHIP_DOWN, buildChipButton(-1));
        setSlot(SLOT_INFO, buildInfo());
        setSlot(SLOT_CHIP_UP, buildChipButton(1));
        setSlot(SLOT_CLEAR, buildClear());
        setSlot(SLOT_SPIN, buildSpin());
    }

    private GuiElementBuilder buildBetElement(RouletteBet bet) {
        long stake = engine.getBetAmount(bet);
        // The stake comes from the engine so every viewer of the session sees the same amount.
        boolean glow = shouldGlowBet(bet, stake);

        GuiElementBuilder builder = new GuiElementBuilder(iconFor(bet))
            .setName(class_2561.method_43470(bet.displayName()).method_27692(formattingFor(bet)))
            .addLoreLine(class_2561.method_43470("Return: " + payoutLabel(bet)).method_27692(class_124.field_1080))
            .addLoreLine(class_2561.method_43470("Bet: " + formatAmount(stake)).method_27692(class_124.field_1065))
            .addLoreLine(class_2561.method_43470("Left click to add " + formatAmount(selectedChip())).method_27692(class_124.field_1060))
            .addLoreLine(class_2561.method_43470("Right click to remove " + formatAmount(selectedChip())).method_27692(class_124.field_1061))
            .hideDefaultTooltip();
        if (glow) {
            builder.glow();
        }
        // The callback captures this bet. A right click removes one chip and any other click adds
        // one.
        builder.setCallback((index, click, action, gui) -> onBetClicked(bet, click.isRight));
        return builder;
    }

    private GuiElementBuilder buildSectionShift(int direction) {
        // The target is resolved when the button is built, so the lore label and the click
        // destination always match. The sections wrap around at both ends.
        RouletteGuiCatalog.Section target = shiftSection(direction);
        return new GuiElementBuilder(direction < 0 ? class_1802.field_8236 : class_1802.field_8107)
            .setName(class_2561.method_43470(direction < 0 ? "Prev Section" : "Next Section").method_27692(class_124.field_1054))
            .addLoreLine(class_2561.method_43470("Go to " + target.label()).method_27692(class_124.field_1080))
            .hideDefaultTooltip()
            .setCallback((index, click, action, gui) -> {
                section = target;
                // The page resets to 0 because the new section may have fewer pages than the
                // current index.
                pageIndex = 0;
                redraw();
            });
    }

    private GuiElementBuilder buildPageShift(int direction) {
        // Enabled state is fixed when the button is built. For example, the 37 straights fit on
        // one 45-slot page, so both page buttons show disabled in that section.
        boolean enabled = direction < 0 ? pageIndex > 0 : pageIndex + 1 < pageCount(section);
        return new GuiElementBuilder(enabled ? (direction < 0 ? class_1802.field_8879 : class_1802.field_8581) : class_1802.field_8871)
            .setName(class_2561.method_43470(direction < 0 ? "Prev Page" : "Next Page")
            .method_27692(enabled ? class_124.field_1075 : class_124.field_1063))
            .addLoreLine(class_2561.method_43470(enabled ? "Browse this section" : "No more pages").method_27692(class_124.field_1080))
            .hideDefaultTooltip()
            .setCallback((index, click, action, gui) -> {
                if (!enabled) {
                    return;
                }
                pageIndex += direction;
                redraw();
            });
    }

    private GuiElementBuilder buildPageInfo() {
        // totalPages is captured when the button is built. Clicking advances one page, never
        // wraps, and does nothing on the last page.
        int totalPages = pageCount(section);
        return new GuiElementBuilder(class_1802.field_8529)
            .setName(class_2561.method_43470(section.label()).method_27692(class_124.field_1054))
            .addLoreLine(class_2561.method_43470("Page " + (pageIndex + 1) + " / " + totalPages).method_27692(class_124.field_1080))
            .addLoreLine(class_2561.method_43470(section.description()).method_27692(class_124.field_1062))
            .addLoreLine(class_2561.method_43470(pageIndex + 1 < totalPages ? "Click for next page" : "No more pages").method_27692(class_124.field_1080))
            .hideDefaultTooltip()
            .setCallback((index, click, action, gui) -> {
                if (pageIndex + 1 >= totalPages) {
                    return;
                }
                pageIndex++;
                redraw();
            });
    }

    private GuiElementBuilder buildChipButton(int direction) {
        // The phase is captured when the button is built and refreshed on the next redraw. onTick
        // redraws every tick, so a stale state lasts at most until then.
        boolean canChange = engine.getPhase() == RouletteEngine.Phase.IDLE;
        return new GuiElementBuilder(direction < 0 ? class_1802.field_8197 : class_1802.field_8839)
            .setName(class_2561.method_43470(direction < 0 ? "Smaller chip" : "Larger chip")
            .method_27692(direction < 0 ? class_124.field_1061 : class_124.field_1060))
            .addLoreLine(class_2561.method_43470("Current: " + formatAmount(selectedChip())).method_27692(class_124.field_1065))
            .addLoreLine(class_2561.method_43470(canChange ? "Click to cycle chips" : "Wait for the spin to end").method_27692(class_124.field_1080))
            .hideDefaultTooltip()
            .setCallback((index, click, action, gui) -> {
                if (!canChange) {
                    return;
                }
                shiftChip(direction);
            });
    }

    private GuiElementBuilder buildInfo() {
        // getBalance yields 0 when any lookup throws, so a failed lookup shows as a zero balance.
        long balance = getBalance();
        long totalStake = engine.getTotalStake();
        RouletteSpinResult result = engine.getLastResult();
        GuiElementBuilder builder = new GuiElementBuilder(class_1802.field_8557)
            .setName(class_2561.method_43470("Table Status").method_27692(class_124.field_1054))
            .addLoreLine(class_2561.method_43470("Unit: " + engine.getRewardMode().unitLabel(currency, engine.getCurrencyId())).method_27692(class_124.field_1075))
            .addLoreLine(class_2561.method_43470("Balance: " + formatAmount(balance)).method_27692(class_124.field_1060))
            .addLoreLine(class_2561.method_43470("Chip: " + formatAmount(selectedChip())).method_27692(class_124.field_1065))
            .addLoreLine(class_2561.method_43470("Stake: " + formatAmount(totalStake)).method_27692(class_124.field_1065))
            .addLoreLine(class_2561.method_43470("Limits: " + formatAmount(engine.getMinBet()) + " - " + formatAmount(engine.getMaxBet())).method_27692(class_124.field_1080))
            .hideDefaultTooltip();

        RouletteEngine.BallPhase ballPhase = engine.getBallPhase();
        // The ball line appears only while the engine reports a ball phase.
        if (ballPhase != null) {
            builder.addLoreLine(class_2561.method_43473());
            builder.addLoreLine(class_2561.method_43470("Ball: " + ballPhase.name()).method_27692(class_124.field_1076));
        }

        // The list holds at most five bets plus a "+N more" line.
        List<String> activeBets = summarizeActiveBets(engine.getPendingBets());
        if (!activeBets.isEmpty()) {
            builder.addLoreLine(class_2561.method_43473());
            builder.addLoreLine(class_2561.method_43470("Active bets").method_27692(class_124.field_1075));
            for (String line : activeBets) {
                builder.addLoreLine(class_2561.method_43470(line).method_27692(class_124.field_1062));
            }
        }

        // The last result stays visible in every phase until the engine replaces it.
        if (result != null) {
            builder.addLoreLine(class_2561.method_43473());
            builder.addLoreLine(class_2561.method_43470("Last: " + result.winningNumber() + " " + result.winningColor().displayName())
                .method_27692(result.winningColor().formatting()));
            builder.addLoreLine(class_2561.method_43470("Return: " + formatAmount(result.totalPayout()))
                .method_27692(result.isWin() ? class_124.field_1060 : class_124.field_1063));
        }
        // A settlement error text is shown in full beneath the other status lines.
        if (engine.getLastSettlementError() != null) {
            builder.addLoreLine(class_2561.method_43473());
            builder.addLoreLine(class_2561.method_43470("Settlement error").method_27692(class_124.field_1061));
            builder.addLoreLine(class_2561.method_43470(engine.getLastSettlementError()).method_27692(class_124.field_1079));
        }
        return builder;
    }

    private GuiElementBuilder buildClear() {
        boolean canClear = engine.getPhase() == RouletteEngine.Phase.IDLE;
        return new GuiElementBuilder(class_1802.field_8077)
            .setName(class_2561.method_43470("Clear bets").method_27692(class_124.field_1061))
            .addLoreLine(class_2561.method_43470(canClear ? "Remove every pending wager" : "Wait for the spin to end").method_27692(class_124.field_1080))
            .hideDefaultTooltip()
            .setCallback((index, click, action, gui) -> {
                if (!canClear) {
                    return;
                }
                // Clearing passes true to syncViews, as bet changes do. A chip change passes
                // false.
                engine.clearBets();
                session.syncViews(true);
                redraw();
            });
    }

    private GuiElementBuilder buildSpin() {
        boolean canSpin = engine.getPhase() == RouletteEngine.Phase.IDLE;
        return new GuiElementBuilder(canSpin ? class_1802.field_8865 : class_1802.field_8298)
            .setName(class_2561.method_43470(canSpin ? "Spin" : "Spinning...")
            .method_27692(canSpin ? class_124.field_1060 : class_124.field_1080))
            .addLoreLine(class_2561.method_43470(canSpin ? "Commit all current bets" : "Wait for the wheel to settle").method_27692(class_124.field_1080))
            .addLoreLine(class_2561.method_43470("Current stake: " + formatAmount(engine.getTotalStake())).method_27692(class_124.field_1065))
            .hideDefaultTooltip()
            .setCallback((index, click, action, gui) -> {
                if (!canSpin) {
                    return;
                }
                // Further spin checks and their error text come from session.tryStartSpin.
                trySpin();
            });
    }

    private void onBetClicked(RouletteBet bet, boolean remove) {
        // The phase is checked again at click time because the bet element may have been built in
        // an earlier phase.
        if (engine.getPhase() != RouletteEngine.Phase.IDLE) {
            return;
        }
        if (remove) {
            engine.removeBet(bet, selectedChip());
        } else {
            // addBet returns an error text or null. The text is passed to the player, and the
            // views still sync and redraw afterwards.
            String error = engine.addBet(bet, selectedChip());
            if (error != null) {
                player.method_64398(class_2561.method_43470(error).method_27692(class_124.field_1061));
            }
        }
        session.syncViews(true);
        redraw();
    }

    private void trySpin() {
        // tryStartSpin returns an error text or null on success.
        String error = session.tryStartSpin(player);
        if (error != null) {
            player.method_64398(class_2561.method_43470(error).method_27692(class_124.field_1061));
        }
    }

    // Plays sounds for state changes since the previous tick.
    private void playSounds() {
        // Reads the engine once per tick so that every comparison below sees the same snapshot.
        RouletteEngine.Phase phase = engine.getPhase();
        RouletteEngine.BallPhase ballPhase = engine.getBallPhase();
        int trackedPocket = engine.getTrackedPocketNumber();

        // Plays only on the tick that enters SPINNING, not on every spinning tick.
        if (previousPhase != RouletteEngine.Phase.SPINNING && phase == RouletteEngine.Phase.SPINNING) {
            playSound(class_3417.field_17481, 0.8f, 0.9f);
        }

        // Each pocket change during a spin plays one sound: a distinct one while BOUNCING, none
        // once SETTLED, and a tick sound in any other ball phase.
        if (phase == RouletteEngine.Phase.SPINNING && trackedPocket != previousPocket) {
            if (ballPhase == RouletteEngine.BallPhase.BOUNCING) {
                playSound(class_3417.field_14699, 0.5f, 0.8f);
            } else if (ballPhase != RouletteEngine.BallPhase.SETTLED) {
                playSound(class_3417.field_15204.comp_349(), 0.35f, 1.1f);
            }
        }

        // The non-null guard means that when the ball phase first appears (from null), no DROPPING
        // or SETTLED sound fires on that tick.
        if (previousBallPhase != null && previousBallPhase != RouletteEngine.BallPhase.DROPPING
            && ballPhase == RouletteEngine.BallPhase.DROPPING) {
            playSound(class_3417.field_15131, 0.4f, 1.5f);
        }
        if (previousBallPhase != null && previousBallPhase != RouletteEngine.BallPhase.SETTLED
            && ballPhase == RouletteEngine.BallPhase.SETTLED) {
            playSound(class_3417.field_14791, 0.5f, 0.7f);
        }

        // One sound when a spin resolves: the win sound only when a result exists and isWin,
        // otherwise the other sound.
        if (previousPhase == RouletteEngine.Phase.SPINNING && phase == RouletteEngine.Phase.RESULT) {
            RouletteSpinResult result = engine.getLastResult();
            if (result != null && result.isWin()) {
                playSound(class_3417.field_14709, 0.7f, 1.0f);
            } else {
                playSound(class_3417.field_15008, 0.5f, 1.0f);
            }
        }

        // The snapshot is stored last so every check above compares against the previous tick.
        previousPhase = phase;
        previousBallPhase = ballPhase;
        previousPocket = trackedPocket;
    }

    /**
     * Glow rules by phase. During SPINNING, only the straight bet for the tracked pocket glows, so
     * the highlight follows the ball. In RESULT with a result, winning bets glow while flashOn is
     * true. Otherwise, any bet with a stake above 0 glows.
     */
    private boolean shouldGlowBet(RouletteBet bet, long stake) {
        RouletteSpinResult result = engine.getLastResult();
        if (engine.getPhase() == RouletteEngine.Phase.SPINNING) {
            return bet.kind() == RouletteBet.Kind.STRAIGHT && bet.number() == engine.getTrackedPocketNumber();
        }
        if (engine.getPhase() == RouletteEngine.Phase.RESULT && result != null) {
            return flashOn && result.isWinningBet(bet);
        }
        return stake > 0;
    }

    private void shiftChip(int direction) {
        // A selected chip not found in the list is treated as index 0. floorMod wraps the index,
        // e.g. with 5 choices, index 0 and direction -1 give 4. chipChoices must be non-empty, or
        // floorMod divides by zero.
        int currentIndex = chipChoices.indexOf(selectedChip());
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        currentIndex = Math.floorMod(currentIndex + direction, chipChoices.size());
        session.setSelectedChip(chipChoices.get(currentIndex));
        session.syncViews(false);
        redraw();
    }

    private RouletteGuiCatalog.Section shiftSection(int direction) {
        RouletteGuiCatalog.Section[] values = RouletteGuiCatalog.Section.values();
        // floorMod keeps the index inside the enum for both directions, e.g. the first section
        // with -1 gives the last one.
        int index = Math.floorMod(section.ordinal() + direction, values.length);
        return values[index];
    }

    private List<RouletteBet> currentPageBets() {
        return RouletteGuiCatalog.page(section, pageIndex);
    }

    private int pageCount(RouletteGuiCatalog.Section section) {
        return RouletteGuiCatalog.pageCount(section);
    }

    /**
     * The switch covers every bet kind. Some groups share an icon, such as STREET with the
     * columns.
     */
    private class_1792 iconFor(RouletteBet bet) {
        return switch (bet.kind()) {
            case STRAIGHT -> numberItem(bet.number());
            case SPLIT_HORIZONTAL, SPLIT_VERTICAL -> class_1802.field_8076;
            case STREET -> class_1802.field_8407;
            case CORNER -> class_1802.field_8204;
            case SIX_LINE -> class_1802.field_8529;
            case TRIO_0_1_2, TRIO_0_2_3, FIRST_FOUR -> class_1802.field_8777;
            case RED -> class_1802.field_8264;
            case BLACK -> class_1802.field_8226;
            case EVEN -> class_1802.field_8620;
            case ODD -> class_1802.field_8695;
            case LOW -> class_1802.field_20391;
            case HIGH -> class_1802.field_8183;
            case DOZEN_1, DOZEN_2, DOZEN_3 -> class_1802.field_8674;
            case COLUMN_1, COLUMN_2, COLUMN_3 -> class_1802.field_8407;
        };
    }

    private class_1792 numberItem(int number) {
        // A straight's icon is chosen by the wheel color of its number.
        return switch (RouletteWheelColor.of(number)) {
            case GREEN -> class_1802.field_8120;
            case RED -> class_1802.field_8197;
            case BLACK -> class_1802.field_8704;
        };
    }

    private class_124 formattingFor(RouletteBet bet) {
        return switch (bet.kind()) {
            // Straights use the bet's own wheel color formatting and fall back to a fixed format
            // when it has none.
            case STRAIGHT -> bet.wheelColor() != null ? bet.wheelColor().formatting() : class_124.field_1068;
            case SPLIT_HORIZONTAL, SPLIT_VERTICAL, STREET, CORNER, SIX_LINE -> class_124.field_1065;
            case TRIO_0_1_2, TRIO_0_2_3, FIRST_FOUR -> class_124.field_1060;
            case RED -> class_124.field_1061;
            case BLACK -> class_124.field_1063;
            case EVEN, ODD, LOW, HIGH -> class_124.field_1054;
            case DOZEN_1, DOZEN_2, DOZEN_3, COLUMN_1, COLUMN_2, COLUMN_3 -> class_124.field_1075;
        };
    }

    /**
     * These labels are fixed display text. Actual payouts come from the engine's result, not from
     * this method.
     */
    private String payoutLabel(RouletteBet bet) {
        return switch (bet.kind()) {
            case STRAIGHT -> "35:1";
            case SPLIT_HORIZONTAL, SPLIT_VERTICAL -> "17:1";
            case STREET, TRIO_0_1_2, TRIO_0_2_3 -> "11:1";
            case CORNER, FIRST_FOUR -> "8:1";
            case SIX_LINE -> "5:1";
            case RED, BLACK, EVEN, ODD, LOW, HIGH -> "1:1";
            case DOZEN_1, DOZEN_2, DOZEN_3, COLUMN_1, COLUMN_2, COLUMN_3 -> "2:1";
        };
    }

    /**
     * The balance source follows the reward mode: chip value held by the player, then count of the
     * mode's item, then the wallet balance in the engine's currency, creating the player account
     * if needed.
     */
    private long getBalance() {
        try {
            if (engine.getRewardMode().usesChips()) {
                return CasinoChipHelper.countChipValue(player);
            }
            if (engine.getRewardMode().usesDirectItem()) {
                return ItemSettlement.countItems(player, engine.getRewardMode().item());
            }
            SqliteWalletService wallet = WalletMod.getService();
            AccountRef account = wallet.getOrCreatePlayerAccount(player.method_5667());
            return wallet.getBalance(account, engine.getCurrencyId());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null when the lookup throws, and that null is passed on to formatAmount and
     * unitLabel.
     */
    private Currency resolveCurrency(String currencyId) {
        try {
            return WalletMod.getService().getCurrency(currencyId);
        } catch (Exception e) {
            return null;
        }
    }

    private String formatAmount(long amount) {
        return engine.getRewardMode().formatAmount(amount, currency);
    }

    private long selectedChip() {
        return session.selectedChip();
    }

    /**
     * The map's iteration order decides which five bets are listed. For example, 7 active bets
     * give five lines plus "+2 more".
     */
    private List<String> summarizeActiveBets(Map<RouletteBet, Long> activeBets) {
        ArrayList<String> lines = new ArrayList<>();
        int shown = 0;
        for (Map.Entry<RouletteBet, Long> entry : activeBets.entrySet()) {
            if (shown >= 5) {
                lines.add("+" + (activeBets.size() - shown) + " more");
                break;
            }
            lines.add(entry.getKey().displayName() + ": " + formatAmount(entry.getValue()));
            shown++;
        }
        return lines;
    }

    /**
     * The second argument is used as pitch and the third as volume, and they are passed to
     * playToPlayer in volume-then-pitch order.
     */
    private void playSound(class_3414 soundEvent, float pitch, float volume) {
        CasinoSound.playToPlayer(player, soundEvent, class_3419.field_15250, volume, pitch);
    }
}
