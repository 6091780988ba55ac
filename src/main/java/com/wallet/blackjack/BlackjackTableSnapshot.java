package com.wallet.blackjack;

import com.wallet.common.CasinoRewardMode;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2338;

public record BlackjackTableSnapshot(
        UUID tableId,
        class_2338 tablePos,
        BlackjackPhase phase,
        int stateTimer,
        CasinoRewardMode rewardMode,
        String currencyId,
        long minBet,
        long maxBet,
        long balance,
        int mySeatIndex,
        int activePlayerIndex,
        DealerView dealer,
        List<SeatView> seats
) {
    /**
     * Every field except the primitives, stateTimer and the indexes is checked; a null seats list
     * or seat element fails in List.copyOf instead.
     */
    public BlackjackTableSnapshot {
        Objects.requireNonNull(tableId, "tableId");
        Objects.requireNonNull(tablePos, "tablePos");
        Objects.requireNonNull(phase, "phase");
        Objects.requireNonNull(rewardMode, "rewardMode");
        Objects.requireNonNull(currencyId, "currencyId");
        Objects.requireNonNull(dealer, "dealer");
        // Copied so later changes to the caller's list do not show up in the snapshot.
        seats = List.copyOf(seats);
    }

    public record DealerView(
            List<Card> visibleCards,
            boolean holeCardHidden,
            int handValue
    ) {
        public DealerView {
            // The copy rejects null lists and null cards; the hidden hole card is flagged
            // separately, not stored as an entry.
            visibleCards = List.copyOf(visibleCards);
        }
    }

    public record SeatView(
            boolean occupied,
            String playerName,
            boolean bettingComplete,
            long selectedChip,
            long insuranceBet,
            boolean insuranceDecisionMade,
            List<HandView> hands,
            int activeHandIndex,
            Map<SideBetType, Long> sideBetAmounts,
            Map<SideBetType, SideBetResult> sideBetResults
    ) {
        public SeatView {
            // Required even when occupied is false, so empty seats still need a non-null name.
            Objects.requireNonNull(playerName, "playerName");
            hands = List.copyOf(hands);
            // Map.copyOf rejects null keys and values, so every side bet entry needs both an
            // amount and, in the results map, a result.
            sideBetAmounts = Map.copyOf(sideBetAmounts);
            sideBetResults = Map.copyOf(sideBetResults);
        }
    }

    public record HandView(
            List<Card> cards,
            long bet,
            int handValue,
            boolean standing,
            boolean busted,
            boolean doubledDown,
            boolean hasBlackjack
    ) {
        public HandView {
            // Copied like the other lists, so a hand's cards stay fixed once the snapshot is
            // built.
            cards = List.copyOf(cards);
        }
    }
}
