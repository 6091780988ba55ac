/*
 * Renders each seated player's blackjack view as a per-player boss bar and keeps it in step with
 * the dealer's game. tick walks the dealer's seats and drops bars whose player no longer sits at
 * any seat. It also removes bars in phases where the seat has nothing to show. Otherwise it
 * creates a bar on first sight and pushes new text, color and progress only when a string key
 * built from the visible state differs from the key last sent. The static builders only read the
 * game and seat, and the bars map is the only state; clearAll or the world check in tick tears
 * every bar down.
 */
package com.wallet.blackjack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * Manages server-side boss bars that show the table state to seated blackjack players.
 */
public final class BlackjackPlayerOverlayManager {
    private final BlackjackDealerEntity dealer;
    /**
     * Keyed by player UUID; each PlayerBar owns a boss bar, so an entry must be torn down through
     * PlayerBar.remove, not just dropped from the map.
     */
    private final Map<UUID, PlayerBar> bars = new HashMap<>();

    public BlackjackPlayerOverlayManager(BlackjackDealerEntity dealer) {
        this.dealer = dealer;
    }

    public void tick() {
        // If the dealer's world is not a class_3218, every bar is torn down and no seat is
        // examined this tick.
        if (!(dealer.method_73183() instanceof class_3218)) {
            clearAll();
            return;
        }
        BlackjackGame game = dealer.getGame();

        // Prunes before the update loop, so a player who left every seat loses the bar here even
        // though the loop below never visits them; each bar is checked against all seats.
        bars.entrySet().removeIf(entry -> {
            for (BlackjackSeat seat : game.getSeats()) {
                class_3222 p = seat.getPlayer();
                if (p != null && p.method_5667().equals(entry.getKey())) return false;
            }
            entry.getValue().remove();
            return true;
        });

        for (BlackjackSeat seat : game.getSeats()) {
            class_3222 player = seat.getPlayer();
            // Players failing these checks are skipped without touching their bar, so any existing
            // bar keeps its last contents.
            if (player == null || player.method_31481() || player.method_14239()) continue;
            // Hiding removes the bar entirely; when it is shown again, a fresh PlayerBar with an
            // empty lastKey is created, which forces a full update.
            if (!shouldShowOverlay(seat)) {
                PlayerBar old = bars.remove(player.method_5667());
                if (old != null) old.remove();
                continue;
            }

            String stateKey = buildStateKey(game, seat);
            PlayerBar bar = bars.get(player.method_5667());
            if (bar == null) {
                bar = new PlayerBar(player);
                bars.put(player.method_5667(), bar);
            }
            // Only resend the bar when the visible state has changed
            if (!stateKey.equals(bar.lastKey)) {
                // A new bar's lastKey is empty and a built key always contains '|', so the first
                // tick after creation always sends.
                bar.update(player, buildBarText(game, seat), barColor(game, seat), barProgress(game, seat));
                bar.lastKey = stateKey;
            }
        }
    }

    public void clearAll() {
        for (PlayerBar bar : bars.values()) bar.remove();
        bars.clear();
    }

    /**
     * During WAITING_FOR_PLAYERS nothing shows; during BETTING a seat shows only once it has a
     * positive bet; every other phase shows.
     */
    private boolean shouldShowOverlay(BlackjackSeat seat) {
        return switch (dealer.getGame().getPhase()) {
            case WAITING_FOR_PLAYERS -> false;
            case BETTING -> seat.getBet() > 0;
            default -> true;
        };
    }

    private static class_1259.class_1260 barColor(BlackjackGame game, BlackjackSeat seat) {
        // A busted active hand overrides the phase color, so a bust during PLAYER_TURNS still gets
        // the bust color.
        BlackjackHandState active = seat.getActiveHand();
        if (active != null && active.isBusted()) return class_1259.class_1260.field_5784;

        return switch (game.getPhase()) {
            case BETTING, INSURANCE -> class_1259.class_1260.field_5782;
            case PLAYER_TURNS -> class_1259.class_1260.field_5785;
            case DEALER_TURN -> class_1259.class_1260.field_5783;
            case PAYOUT, ROUND_COOLDOWN -> class_1259.class_1260.field_5786;
            default -> class_1259.class_1260.field_5786;
        };
    }

    /**
     * Fills the bar in proportion to the active hand's value out of 21, capped at full: a hand of
     * 14 gives 14/21 ≈ 0.667, and a bust of 25 gives 1.0. With no active hand the bar is full.
     */
    private static float barProgress(BlackjackGame game, BlackjackSeat seat) {
        BlackjackHandState active = seat.getActiveHand();
        if (active == null) return 1f;
        int value = active.handValue();
        return Math.min(1f, value / 21f);
    }

    private static class_2561 buildBarText(BlackjackGame game, BlackjackSeat seat) {
        // Joins the dealer section, a separator, each hand, the summed bet and, when relevant,
        // insurance into one line of text.
        class_5250 text = class_2561.method_43473();
        text.method_10852(dealerSection(game));
        text.method_10852(class_2561.method_43470("  │  ").method_27692(class_124.field_1063));

        for (int h = 0; h < seat.getHandCount(); h++) {
            if (h > 0) text.method_10852(class_2561.method_43470("  │  ").method_27692(class_124.field_1063));
            BlackjackHandState hand = seat.getHands().get(h);
            boolean active = seat.getActiveHandIndex() == h;
            // A single hand is labelled "You"; with several hands they become "Hand 1", "Hand 2"
            // and so on.
            String label = seat.getHandCount() > 1 ? "Hand " + (h + 1) : "You";
            text.method_10852(handSection(label, hand, active));
        }

        // Bets are summed over every hand, so two hands with bets of 50 each show "Bet: 100".
        long totalBet = 0;
        for (int h = 0; h < seat.getHandCount(); h++) totalBet += seat.getHands().get(h).getBet();
        text.method_10852(class_2561.method_43470("  │  ").method_27692(class_124.field_1063));
        text.method_10852(class_2561.method_43470("Bet: " + totalBet).method_27692(class_124.field_1065));

        // The insurance part appears throughout the INSURANCE phase, showing "Off" while the
        // insurance bet is zero. In other phases it appears only if a positive insurance bet was
        // placed.
        if (game.getPhase() == BlackjackPhase.INSURANCE || seat.getInsuranceBet() > 0) {
            text.method_10852(class_2561.method_43470("  │  ").method_27692(class_124.field_1063));
            text.method_10852(class_2561.method_43470("Insurance: " + (seat.getInsuranceBet() > 0 ? seat.getInsuranceBet() : "Off"))
                    .method_27692(seat.getInsuranceBet() > 0 ? class_124.field_1075 : class_124.field_1080));
        }
        return text;
    }

    private static class_5250 dealerSection(BlackjackGame game) {
        List<Card> dealerHand = game.getDealerHand();
        class_5250 section = class_2561.method_43470("♠ ").method_27692(class_124.field_1068);
        if (dealerHand.isEmpty()) {
            section.method_10852(class_2561.method_43470("Dealer: waiting").method_27692(class_124.field_1080));
            return section;
        }
        section.method_10852(class_2561.method_43470("Dealer: ").method_27692(class_124.field_1061));
        // In these phases the second card (index 1) prints as "[?]"; any cards after it still
        // print normally.
        boolean hideHole = game.getPhase() == BlackjackPhase.DEALING
                || game.getPhase() == BlackjackPhase.INSURANCE
                || game.getPhase() == BlackjackPhase.PLAYER_TURNS;
        for (int i = 0; i < dealerHand.size(); i++) {
            if (i > 0) section.method_10852(class_2561.method_43470(" ").method_27692(class_124.field_1080));
            if (i == 1 && hideHole) {
                section.method_10852(class_2561.method_43470("[?]").method_27692(class_124.field_1063));
            } else {
                section.method_10852(cardText(dealerHand.get(i)));
            }
        }
        // A total appears only when nothing is hidden, or when one card has been dealt in a hiding
        // phase, in which case it is that card's own value. For example, two cards during
        // PLAYER_TURNS show the first card and "[?]" with no total.
        if (!hideHole || dealerHand.size() == 1) {
            int value = hideHole ? dealerHand.get(0).value() : Card.handValue(dealerHand);
            section.method_10852(class_2561.method_43470(" (" + value + ")").method_27692(class_124.field_1080));
        }
        return section;
    }

    private static class_5250 handSection(String label, BlackjackHandState hand, boolean active) {
        // Busted wins over active, so a busted active hand still uses the bust color.
        class_124 color = hand.isBusted() ? class_124.field_1061 : (active ? class_124.field_1060 : class_124.field_1054);
        class_5250 section = class_2561.method_43470(label + ": ").method_27692(color);
        for (int i = 0; i < hand.getCards().size(); i++) {
            if (i > 0) section.method_10852(class_2561.method_43470(" ").method_27692(class_124.field_1080));
            section.method_10852(cardText(hand.getCards().get(i)));
        }
        section.method_10852(class_2561.method_43470(" (" + hand.handValue() + ")").method_27692(class_124.field_1080));
        // BUST takes precedence over STAND, so a hand flagged as both shows only BUST.
        if (hand.isBusted()) {
            section.method_10852(class_2561.method_43470(" BUST").method_27695(class_124.field_1079, class_124.field_1067));
        } else if (hand.isStanding()) {
            section.method_10852(class_2561.method_43470(" STAND").method_27692(class_124.field_1075));
        }
        return section;
    }

    private static class_5250 cardText(Card card) {
        // Hearts and diamonds share one color; every other suit uses the second.
        class_124 suitColor = card.suit() == Card.Suit.HEARTS || card.suit() == Card.Suit.DIAMONDS
                ? class_124.field_1061
                : class_124.field_1068;
        return class_2561.method_43470(card.rank().displayLabel() + card.suit().symbol).method_27692(suitColor);
    }

    /**
     * Covers the phase, active player index, dealer card ids, and for each hand its bet, value,
     * standing and bust flags and card ids, plus the insurance bet and decision flag. Card ids
     * tell apart hands of equal value made of different cards.
     */
    private static String buildStateKey(BlackjackGame game, BlackjackSeat seat) {
        StringBuilder key = new StringBuilder();
        key.append(game.getPhase()).append('|')
           .append(game.getActivePlayerIndex()).append('|')
           .append(game.getDealerHand().size()).append('|');
        for (Card card : game.getDealerHand()) key.append(card.id()).append(';');
        key.append('|').append(seat.getHandCount()).append('|');
        for (int h = 0; h < seat.getHandCount(); h++) {
            BlackjackHandState hand = seat.getHands().get(h);
            key.append(hand.getBet()).append(',')
               .append(hand.handValue()).append(',')
               .append(hand.isStanding()).append(',')
               .append(hand.isBusted()).append(',');
            for (Card card : hand.getCards()) key.append(card.id()).append(';');
            key.append('|');
        }
        key.append(seat.getInsuranceBet()).append('|').append(seat.isInsuranceDecisionMade());
        return key.toString();
    }

    private static final class PlayerBar {
        final class_3213 bossBar;
        /**
         * Starts empty, which no built key equals, so the first tick after creation always sends
         * an update.
         */
        String lastKey = "";

        /**
         * Creates the bar with a fixed "Blackjack" title and attaches the player at once; the real
         * text arrives with the first update.
         */
        PlayerBar(class_3222 player) {
            this.bossBar = new class_3213(class_2561.method_43470("Blackjack"),
                    class_1259.class_1260.field_5786,
                    class_1259.class_1261.field_5795);
            bossBar.method_14088(player);
        }

        void update(class_3222 player, class_2561 name, class_1259.class_1260 color, float progress) {
            bossBar.method_5413(name);
            bossBar.method_5416(color);
            bossBar.method_5408(progress);
            // Re-attaches the player if they are no longer among the bar's players, so an update
            // also restores a dropped viewer.
            if (!bossBar.method_14092().contains(player)) {
                bossBar.method_14088(player);
            }
        }

        void remove() {
            // Reached from every teardown path: pruning, hiding and clearAll.
            bossBar.method_14094();
        }
    }
}
