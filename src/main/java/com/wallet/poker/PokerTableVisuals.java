/*
 * Draws a poker table's state as Polymer display elements around the table center. Each tick()
 * captures a SharedSnapshot of seats, board, chips, markers and pot. It rebuilds the shared holder
 * only when that snapshot differs from the last one drawn. It also keeps one PrivateCards holder
 * per qualifying seat, which shows that seat's two hole cards only to the seated player. tick()
 * must create the shared holder before syncing it. clearAll() tears everything down and resets the
 * snapshot so the next tick starts fresh.
 */
package com.wallet.poker;

import com.wallet.blackjack.Card;
import com.wallet.blackjack.PlayingCardItem;
import com.wallet.cash.CashClerkRegistry;
import com.wallet.cash.CasinoChipHelper;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.ManualAttachment;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8104;
import net.minecraft.class_811;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PokerTableVisuals {
    private static final float CARD_SCALE = 0.28f;
    private static final float CHIP_SCALE = 0.16f;
    private static final float TABLE_Y_OFFSET = 0.034f;
    /**
     * Chips start slightly above cards (0.040 vs 0.034) and each layer adds CHIP_LAYER_STEP, so a
     * full ten-chip stack tops out at 0.04 + 9 * 0.01 = 0.13.
     */
    private static final float CHIP_Y_OFFSET = 0.040000003f;
    private static final float CHIP_LAYER_STEP = 0.01f;
    /**
     * Caps how many chip elements visibleChipValues yields per stack, whatever the amount.
     */
    private static final int MAX_VISIBLE_CHIPS = 10;

    private final PokerDealerEntity dealer;
    /**
     * Every element the shared holder receives is recorded here or in sharedText, so rebuildShared
     * can remove exactly what it added.
     */
    private final ArrayList<ItemDisplayElement> sharedItems = new ArrayList<>();
    private final ArrayList<TextDisplayElement> sharedText = new ArrayList<>();
    /**
     * Keyed by seat index; syncPrivate creates entries on demand and removes and destroys them
     * once a seat no longer qualifies.
     */
    private final Map<Integer, PrivateCards> privateCards = new HashMap<>();
    /**
     * Both stay null until the first tick that has a class_3218 and a table position, and clearAll
     * sets them back to null.
     */
    private ElementHolder sharedHolder;
    private HolderAttachment sharedAttachment;
    /**
     * Starts as EMPTY, whose seat list is empty, so the first capture for a table with seats
     * differs and forces a full build.
     */
    private SharedSnapshot sharedSnapshot = SharedSnapshot.EMPTY;

    public PokerTableVisuals(PokerDealerEntity dealer) {
        this.dealer = dealer;
    }

    public void tick() {
        // With no class_3218 or no table position, nothing is created, synced or removed; existing
        // elements stay as they are.
        if (!(dealer.method_73183() instanceof class_3218 serverLevel) || dealer.getTablePos() == null) {
            return;
        }

        // Order matters: syncShared calls sharedHolder.tick() and rebuildShared adds to
        // sharedHolder, so the holder must exist first.
        ensureSharedHolder(serverLevel);
        syncShared(serverLevel);
        syncPrivate(serverLevel);
    }

    /**
     * The null checks let this run again when no shared holder exists. Resetting sharedSnapshot to
     * EMPTY makes the next tick rebuild every shared element from scratch.
     */
    public void clearAll() {
        for (PrivateCards privateHolder : privateCards.values()) {
            privateHolder.destroy();
        }
        privateCards.clear();
        if (sharedAttachment != null) {
            sharedAttachment.destroy();
            sharedAttachment = null;
        }
        if (sharedHolder != null) {
            sharedHolder.destroy();
            sharedHolder = null;
        }
        sharedItems.clear();
        sharedText.clear();
        sharedSnapshot = SharedSnapshot.EMPTY;
    }

    /**
     * Runs its body once until clearAll nulls the holder. The attachment is placed at the table
     * center computed here, and every element translation is an offset from that center.
     */
    private void ensureSharedHolder(class_3218 level) {
        if (sharedHolder != null) {
            return;
        }
        sharedHolder = new ElementHolder();
        sharedAttachment = ChunkAttachment.ofTicking(sharedHolder, level, PokerTableLayout.getTableCenter(dealer.getTablePos()));
    }

    private void syncShared(class_3218 level) {
        SharedSnapshot snapshot = SharedSnapshot.capture(dealer);
        // Records compare their lists by content, so an unchanged table skips the rebuild. The
        // holder is still ticked on every call.
        if (!snapshot.equals(sharedSnapshot)) {
            rebuildShared(snapshot);
            sharedSnapshot = snapshot;
        }
        sharedHolder.tick();
    }

    /**
     * Full rebuild: every tracked element is removed, then cards, chips, markers and the pot label
     * are added again from the snapshot.
     */
    private void rebuildShared(SharedSnapshot snapshot) {
        for (ItemDisplayElement item : sharedItems) {
            sharedHolder.removeElement(item);
        }
        for (TextDisplayElement text : sharedText) {
            sharedHolder.removeElement(text);
        }
        sharedItems.clear();
        sharedText.clear();
        if (dealer.getTablePos() == null) {
            return;
        }

        class_2338 tablePos = dealer.getTablePos();
        class_2350 facing = dealer.getTableFacing();
        class_243 center = PokerTableLayout.getTableCenter(tablePos);

        // The list index is the seat index because capture adds exactly one entry per seat,
        // including hidden placeholders.
        for (int seatIndex = 0; seatIndex < snapshot.publicHoleBacks.size(); seatIndex++) {
            SeatHoleState holeState = snapshot.publicHoleBacks.get(seatIndex);
            if (!holeState.visible()) {
                continue;
            }
            for (int cardIndex = 0; cardIndex < 2; cardIndex++) {
                class_243 position = PokerTableLayout.getSeatHoleCardPosition(tablePos, facing, seatIndex, cardIndex);
                sharedItems.add(addCard(center, position, PokerTableLayout.getSeatCardYaw(facing, seatIndex),
                    PlayingCardItem.createTableCardStack(holeState.card(cardIndex), false), 0.0f));
            }
        }

        for (int boardIndex = 0; boardIndex < snapshot.communityCards.size(); boardIndex++) {
            class_243 position = PokerTableLayout.getCommunityCardPosition(tablePos, facing, boardIndex);
            sharedItems.add(addCard(center, position, PokerTableLayout.getCommunityCardYaw(facing),
                    PlayingCardItem.createTableCardStack(snapshot.communityCards.get(boardIndex), true), 0.0f));
        }

        // Each ChipStackVisual already carries its seat position and layer; committed and staged
        // chips differ only in where capture placed them.
        for (ChipStackVisual visual : snapshot.committedChips) {
            sharedItems.add(addChip(center, visual.position(), visual.height(), visual.denomination()));
        }
        for (ChipStackVisual visual : snapshot.stagedChips) {
            sharedItems.add(addChip(center, visual.position(), visual.height(), visual.denomination()));
        }

        for (SeatMarker marker : snapshot.markers) {
            sharedItems.add(addMarker(center, marker.position(), marker.item()));
        }

        // -1 means no seat, as in EMPTY, so no button or action marker is drawn.
        if (snapshot.buttonSeat >= 0) {
            class_243 buttonPos = PokerTableLayout.getDealerButtonPosition(tablePos, facing, snapshot.buttonSeat);
            sharedItems.add(addMarker(center, buttonPos, class_1802.field_17525));
        }
        if (snapshot.currentActorSeat >= 0) {
            class_243 actorPos = PokerTableLayout.getActionMarkerPosition(tablePos, facing, snapshot.currentActorSeat);
            sharedItems.add(addMarker(center, actorPos, class_1802.field_8449));
        }

        TextDisplayElement potLabel = new TextDisplayElement();
        potLabel.setBillboardMode(class_8113.class_8114.field_42409);
        potLabel.setBackground(Integer.MIN_VALUE);
        potLabel.setBrightness(class_8104.field_42264);
        potLabel.setScale(new Vector3f(0.55f, 0.55f, 0.55f));
        potLabel.setShadow(true);
        potLabel.setText(class_2561.method_43470("Pot " + snapshot.potLabel));
        class_243 potPos = PokerTableLayout.getPotPosition(tablePos, facing);
        // The label stands 0.24 above the table center height, well above cards, chips and
        // markers.
        potLabel.setTranslation(new Vector3f((float) (potPos.field_1352 - center.field_1352), 0.24f, (float) (potPos.field_1350 - center.field_1350)));
        sharedHolder.addElement(potLabel);
        potLabel.tick();
        sharedText.add(potLabel);
    }

    /**
     * A seat keeps a private holder only while it is occupied, holds exactly two hole cards, has a
     * player, and the table position is set; otherwise its holder is destroyed.
     */
    private void syncPrivate(class_3218 level) {
        for (int seatIndex = 0; seatIndex < dealer.getGame().getSeats().length; seatIndex++) {
            PokerSeat seat = dealer.getGame().getSeats()[seatIndex];
            if (!seat.isOccupied() || seat.getHoleCards().size() != 2 || seat.getPlayer() == null || dealer.getTablePos() == null) {
                PrivateCards existing = privateCards.remove(seatIndex);
                if (existing != null) {
                    existing.destroy();
                }
                continue;
            }

            // The lambda needs an effectively final copy of the loop index. computeIfAbsent builds
            // each seat's holder only once and reuses it afterwards.
            int capturedSeatIndex = seatIndex;
            PrivateCards holder = privateCards.computeIfAbsent(seatIndex, ignored -> new PrivateCards(level, dealer, capturedSeatIndex));
            holder.sync(seat.getPlayer(), seat.getHoleCards());
        }
    }

    /**
     * Scales the card item to CARD_SCALE and turns it by yaw degrees about the Y axis. It places
     * it at TABLE_Y_OFFSET plus yOffset, which every call here passes as 0.0.
     */
    private ItemDisplayElement addCard(class_243 center, class_243 worldPos, float yaw, class_1799 stack, float yOffset) {
        ItemDisplayElement element = new ItemDisplayElement();
        element.setItem(stack);
        element.setBillboardMode(class_8113.class_8114.field_42406);
        element.setItemDisplayContext(class_811.field_4315);
        element.setShadowRadius(0.0f);
        element.setBrightness(class_8104.field_42264);
        element.setScale(new Vector3f(CARD_SCALE, CARD_SCALE, CARD_SCALE));
        element.setLeftRotation(new Quaternionf().rotateY((float) Math.toRadians(yaw)));
        element.setTranslation(new Vector3f((float) (worldPos.field_1352 - center.field_1352),
                TABLE_Y_OFFSET + yOffset,
                (float) (worldPos.field_1350 - center.field_1350)));
        sharedHolder.addElement(element);
        element.tick();
        return element;
    }

    /**
     * Lays one chip flat by rotating -90 degrees about X. Its height rises with its layer; for
     * example, layer 3 sits at 0.04 + 3 * 0.01 = 0.07.
     */
    private ItemDisplayElement addChip(class_243 center, class_243 worldPos, int layer, long denomination) {
        ItemDisplayElement element = new ItemDisplayElement();
        element.setItem(CashClerkRegistry.chipStack(denomination, 1));
        element.setBillboardMode(class_8113.class_8114.field_42406);
        element.setItemDisplayContext(class_811.field_4315);
        element.setShadowRadius(0.0f);
        element.setBrightness(class_8104.field_42264);
        element.setScale(new Vector3f(CHIP_SCALE, CHIP_SCALE, CHIP_SCALE));
        element.setLeftRotation(new Quaternionf().rotateX((float) Math.toRadians(-90.0)));
        element.setTranslation(new Vector3f((float) (worldPos.field_1352 - center.field_1352),
                CHIP_Y_OFFSET + (layer * CHIP_LAYER_STEP),
                (float) (worldPos.field_1350 - center.field_1350)));
        sharedHolder.addElement(element);
        element.tick();
        return element;
    }

    /**
     * Markers get no rotation and sit at 0.064, above stacked cards and the lowest chips.
     */
    private ItemDisplayElement addMarker(class_243 center, class_243 worldPos, class_1792 item) {
        ItemDisplayElement element = new ItemDisplayElement();
        element.setItem(new class_1799(item));
        element.setBillboardMode(class_8113.class_8114.field_42406);
        element.setItemDisplayContext(class_811.field_4315);
        element.setShadowRadius(0.0f);
        element.setBrightness(class_8104.field_42264);
        element.setScale(new Vector3f(0.18f, 0.18f, 0.18f));
        element.setTranslation(new Vector3f((float) (worldPos.field_1352 - center.field_1352),
                0.064f,
                (float) (worldPos.field_1350 - center.field_1350)));
        sharedHolder.addElement(element);
        element.tick();
        return element;
    }

    /**
     * Negative amounts are clamped to zero before decomposition. Each decomposed stack is
     * flattened into one entry per chip, in decomposition order, until MAX_VISIBLE_CHIPS is
     * reached. For example, stacks of 3 x 100 and 12 x 5 give three 100s followed by seven 5s.
     */
    private static List<Long> visibleChipValues(long amount) {
        ArrayList<Long> visible = new ArrayList<>();
        for (CasinoChipHelper.ChipStack chipStack : CasinoChipHelper.decomposeValue(Math.max(0L, amount))) {
            for (int i = 0; i < chipStack.count() && visible.size() < MAX_VISIBLE_CHIPS; i++) {
                visible.add(chipStack.denomination());
            }
            if (visible.size() >= MAX_VISIBLE_CHIPS) {
                break;
            }
        }
        return List.copyOf(visible);
    }

    private record SeatHoleState(boolean visible, Card first, Card second) {
        /**
         * Index 0 gives the first card, and any other index gives the second.
         */
        Card card(int index) {
            return index == 0 ? first : second;
        }

        static SeatHoleState hidden() {
            // Placeholder cards; hidden states are never rendered
            Card backCard = new Card(Card.Rank.ACE, Card.Suit.SPADES);
            return new SeatHoleState(false, backCard, backCard);
        }
    }

    /**
     * height is the chip's layer index within its stack, counted from 0.
     */
    private record ChipStackVisual(long denomination, class_243 position, int height) {
    }

    private record SeatMarker(class_243 position, class_1792 item) {
    }

    /**
     * The whole value compared in syncShared; any differing field triggers a shared rebuild.
     */
    private record SharedSnapshot(
        List<SeatHoleState> publicHoleBacks,
        List<Card> communityCards,
        List<ChipStackVisual> committedChips,
        List<ChipStackVisual> stagedChips,
        List<SeatMarker> markers,
        int buttonSeat,
        int currentActorSeat,
        String potLabel
    ) {
        static final SharedSnapshot EMPTY = new SharedSnapshot(List.of(), List.of(), List.of(), List.of(), List.of(),
                -1, -1, "$0");

        static SharedSnapshot capture(PokerDealerEntity dealer) {
            if (dealer.getTablePos() == null) {
                return EMPTY;
            }

            PokerGame game = dealer.getGame();
            class_2338 tablePos = dealer.getTablePos();
            class_2350 facing = dealer.getTableFacing();
            // Gets one entry per seat, visible or not, so rebuildShared can use list positions as
            // seat indexes.
            ArrayList<SeatHoleState> backs = new ArrayList<>(6);
            ArrayList<ChipStackVisual> committed = new ArrayList<>();
            ArrayList<ChipStackVisual> staged = new ArrayList<>();
            ArrayList<SeatMarker> markers = new ArrayList<>();

            for (int seatIndex = 0; seatIndex < game.getSeats().length; seatIndex++) {
                PokerSeat seat = game.getSeats()[seatIndex];
                // A seat's cards are shown when it is occupied with two hole cards and has either
                // chips committed this hand or a phase that allows bankroll changes.
                if (seat.getHoleCards().size() == 2 && seat.isOccupied() &&
                    (seat.getCommittedThisHand() > 0L || game.getPhase().allowsBankrollChanges())) {
                    backs.add(new SeatHoleState(true, seat.getHoleCards().get(0), seat.getHoleCards().get(1)));
                } else {
                    backs.add(SeatHoleState.hidden());
                }

                // All committed chips for a seat share one position and differ only by layer i,
                // which stacks them upward.
                List<Long> committedValues = visibleChipValues(seat.getCommittedThisHand());
                for (int i = 0; i < committedValues.size(); i++) {
                    committed.add(new ChipStackVisual(committedValues.get(i), PokerTableLayout.getSeatCommittedBetPosition(tablePos, facing, seatIndex), i));
                }

                List<Long> stagedValues = visibleChipValues(seat.getStagedWager());
                for (int i = 0; i < stagedValues.size(); i++) {
                    staged.add(new ChipStackVisual(stagedValues.get(i), PokerTableLayout.getSeatStagedBetPosition(tablePos, facing, seatIndex), i));
                }

                // A folded seat gets the folded marker even if it is also all-in; each seat gets
                // at most one marker.
                if (seat.isFolded()) {
                    markers.add(new SeatMarker(PokerTableLayout.getActionMarkerPosition(tablePos, facing, seatIndex), class_1802.field_8077));
                } else if (seat.isAllIn()) {
                    markers.add(new SeatMarker(PokerTableLayout.getActionMarkerPosition(tablePos, facing, seatIndex), class_1802.field_8288));
                }
            }

            // The pot label string is part of equality, so a pot change alone triggers a rebuild.
            return new SharedSnapshot(List.copyOf(backs), game.getCommunityCards(), List.copyOf(committed),
                    List.copyOf(staged), List.copyOf(markers), game.getDealerButtonSeat(), game.getCurrentActorSeat(),
                    dealer.getConfig().rewardMode().formatAmount(game.totalPot(), dealer.getCurrency()));
        }
    }

    /**
     * Per-seat holder for the two hole cards, attached manually and shown only to the players
     * passed to startWatching.
     */
    private static final class PrivateCards {
        private final PokerDealerEntity dealer;
        private final int seatIndex;
        private final ElementHolder holder = new ElementHolder();
        private final ManualAttachment attachment;
        private final ArrayList<ItemDisplayElement> cards = new ArrayList<>();
        /**
         * The player currently shown this holder; it is replaced when a different player sits in
         * the seat.
         */
        private class_3222 watchingPlayer;
        private List<Card> lastCards = List.of();

        private PrivateCards(class_3218 level, PokerDealerEntity dealer, int seatIndex) {
            this.dealer = dealer;
            this.seatIndex = seatIndex;
            // The supplier reads the dealer's table position each time it is asked, rather than
            // fixing it at construction.
            this.attachment = new ManualAttachment(holder, level, () -> PokerTableLayout.getTableCenter(dealer.getTablePos()));
        }

        private void sync(class_3222 player, List<Card> newCards) {
            // When the seat's player changes, the old player stops watching before the new one is
            // added.
            if (watchingPlayer != null && watchingPlayer != player) {
                holder.stopWatching(watchingPlayer);
            }
            watchingPlayer = player;
            // Cards are rebuilt only when they differ, and a copy is kept as the baseline for the
            // next comparison.
            if (!newCards.equals(lastCards)) {
                rebuild(newCards);
                lastCards = List.copyOf(newCards);
            }
            holder.startWatching(player);
            holder.tick();
        }

        /**
         * Draws at most two cards at the seat's hole-card positions. They sit at height 0.044,
         * which is 0.01 above the shared cards at 0.034 at the same spots.
         */
        private void rebuild(List<Card> cardsToShow) {
            for (ItemDisplayElement card : cards) {
                holder.removeElement(card);
            }
            cards.clear();
            if (dealer.getTablePos() == null) {
                return;
            }

            class_243 center = PokerTableLayout.getTableCenter(dealer.getTablePos());
            class_2350 facing = dealer.getTableFacing();
            for (int i = 0; i < cardsToShow.size() && i < 2; i++) {
                class_243 position = PokerTableLayout.getSeatHoleCardPosition(dealer.getTablePos(), facing, seatIndex, i);
                ItemDisplayElement element = new ItemDisplayElement();
                element.setItem(PlayingCardItem.createTableCardStack(cardsToShow.get(i), true));
                element.setBillboardMode(class_8113.class_8114.field_42406);
                element.setItemDisplayContext(class_811.field_4315);
                element.setShadowRadius(0.0f);
                element.setBrightness(class_8104.field_42264);
                element.setScale(new Vector3f(CARD_SCALE, CARD_SCALE, CARD_SCALE));
                element.setLeftRotation(new Quaternionf().rotateY((float) Math.toRadians(PokerTableLayout.getSeatCardYaw(facing, seatIndex))));
                element.setTranslation(new Vector3f((float) (position.field_1352 - center.field_1352),
                        0.044f,
                        (float) (position.field_1350 - center.field_1350)));
                holder.addElement(element);
                element.tick();
                cards.add(element);
            }
        }

        /**
         * Removes the watcher first, then the attachment, then the holder itself.
         */
        private void destroy() {
            if (watchingPlayer != null) {
                holder.stopWatching(watchingPlayer);
            }
            attachment.destroy();
            holder.destroy();
        }
    }
}
