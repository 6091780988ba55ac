/*
 * Maintains the virtual display elements for one blackjack table: dealt cards, a card shoe whose
 * stack height follows the remaining deck, and chip or item stacks on each occupied seat's wager
 * spots. Every element lives in one ElementHolder that ensureHolder creates lazily and attaches to
 * the chunk at the table center, so every translation is an offset from that center. tick() should
 * run every game tick. It rebuilds the shoe and wager elements only when their computed state
 * changes, then advances tickCount, which drives the second half of dealer-card flips. clearAll
 * tears everything down and resets the bookkeeping, so the next call rebuilds from scratch.
 */
package com.wallet.blackjack;

import com.wallet.cash.CashClerkRegistry;
import com.wallet.common.CasinoRewardMode;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.elements.BlockDisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_8104;
import net.minecraft.class_811;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BlackjackTableVisuals {

    /**
     * Slide length for dealt cards; also passed to dealer.startDealAnimation so the dealer's own
     * animation spans the same ticks and target.
     */
    private static final int DEAL_SLIDE_TICKS = 6;
    /**
     * Each half of a flip lasts this long: the shrink interpolates over it, and the expand is
     * queued for tickCount plus this value.
     */
    private static final int FLIP_HALF_TICKS = 4;
    /**
     * Cap on elements in any wager stack, for both chip and direct-item modes; a direct-item wager
     * of 500 shows 12 items.
     */
    private static final int MAX_VISIBLE_WAGERS_PER_STACK = 12;
    private static final float CARD_SCALE = 0.28f;
    private static final float TABLE_Y_OFFSET = 0.035f;
    /**
     * Each new card sits this much higher per card already active, so later cards draw above
     * earlier ones; with 9 cards out, the tenth sits at 0.035 + 9 * 0.002 = 0.053.
     */
    private static final float CARD_Y_LAYER_STEP = 0.002f;
    private static final float CHIP_SCALE = 0.16f;
    private static final float CHIP_Y_OFFSET = 0.041f;
    /**
     * Vertical gap between stacked wager elements; layer 3 sits at 0.041 + 3 * 0.010 = 0.071.
     */
    private static final float CHIP_LAYER_STEP = 0.010f;

    /**
     * Shoe base and wall sizes are applied as block-display scale factors in createShoeBody.
     */
    private static final float SHOE_BASE_W = 0.4f;
    private static final float SHOE_BASE_H = 0.1f;
    private static final float SHOE_BASE_D = 0.54f;
    private static final float SHOE_WALL_H = 0.18f;
    private static final float SHOE_WALL_D = 0.08f;
    private static final float SHOE_CARD_SCALE = 0.23f;
    /**
     * Height of the lowest shoe card layer; each higher layer adds SHOE_CARD_LAYER_STEP.
     */
    private static final float SHOE_CARD_Y_OFFSET = 0.149f;
    private static final float SHOE_CARD_LAYER_STEP = 0.0035f;
    /**
     * A full deck is drawn with this many shoe layers; smaller remainders scale down
     * proportionally in computeVisibleShoeLayers.
     */
    private static final int SHOE_MAX_VISIBLE_LAYERS = 16;
    /**
     * Lookup tables keyed by seat index, filled once in the static block from
     * BlackjackInteractionLayout.targets(); a seat with no target of a kind yields null from get.
     */
    private static final Map<Integer, BlackjackInteractionLayout.Target> MAIN_BET_TARGETS = new HashMap<>();
    private static final Map<Integer, BlackjackInteractionLayout.Target> INSURANCE_TARGETS = new HashMap<>();
    private static final Map<Integer, Map<SideBetType, BlackjackInteractionLayout.Target>> SIDE_BET_TARGETS = new HashMap<>();

    static {
        // Each target is sorted by kind; a later target with the same seat index and kind replaces
        // an earlier one in the map.
        for (BlackjackInteractionLayout.Target target : BlackjackInteractionLayout.targets()) {
            switch (target.kind()) {
                case MAIN_BET -> MAIN_BET_TARGETS.put(target.seatIndex(), target);
                case INSURANCE -> INSURANCE_TARGETS.put(target.seatIndex(), target);
                // Side bets need a second key, so each seat gets its own EnumMap on its first
                // side-bet target.
                case SIDE_BET -> SIDE_BET_TARGETS
                        .computeIfAbsent(target.seatIndex(), ignored -> new EnumMap<>(SideBetType.class))
                        .put(target.sideBetType(), target);
            }
        }
    }

    private final BlackjackDealerEntity dealer;
    /**
     * Null until ensureHolder runs and again after clearAll; every element-adding path relies on
     * ensureHolder having run first.
     */
    private ElementHolder holder;
    /**
     * ensureHolder builds a new holder unless both this and holder are set.
     */
    private HolderAttachment attachment;

    /**
     * Every card element on the table; its size before an add sets the new card's height layer,
     * and clearAll removes each from the holder.
     */
    private final List<CardDisplay> activeCards = new ArrayList<>();
    /**
     * Dealer cards only, in the order they were shown, so flipDealerCard's cardIndex matches deal
     * order.
     */
    private final List<CardDisplay> dealerCards = new ArrayList<>();
    /**
     * Flips whose shrink half is running, waiting for tickCount to reach their expand tick.
     */
    private final List<PendingFlip> pendingFlips = new ArrayList<>();
    private final List<ItemDisplayElement> shoeCards = new ArrayList<>();
    private final List<ItemDisplayElement> wagerChips = new ArrayList<>();
    private BlockDisplayElement shoeBase;
    private BlockDisplayElement shoeWall;
    /**
     * -1 can never equal a computed layer count (0 or more), so the first sync after creation or
     * clearAll always builds the shoe.
     */
    private int displayedShoeLayers = -1;
    /**
     * Record lists compare by value, so syncWagerChipVisuals can skip the rebuild when the wagers
     * look the same as last time.
     */
    private List<WagerVisualSpec> displayedWagerVisualSpecs = List.of();
    /**
     * Local clock advanced once per tick(); flips are scheduled against it.
     */
    private int tickCount;

    public BlackjackTableVisuals(BlackjackDealerEntity dealer) {
        this.dealer = dealer;
    }

    // ========== Tick ==========

    public void tick() {
        // Creating the holder first matters because both sync methods return early while holder is
        // null.
        ensureHolder();
        syncShoeVisuals();
        syncWagerChipVisuals();
        // Incrementing before processing means a flip requested at tickCount T with expand tick
        // T+4 completes on the fourth tick() after the request, when the shrink interpolation
        // ends.
        ++tickCount;
        processPendingFlips();
    }

    // ========== Player card operations ==========

    public void showPlayerCard(int seatIndex, int handIndex, int totalHands,
                                int cardIndex, int handSize,
                                Card card, boolean faceUp) {
        // Only seats 0 to 3 are drawn; any other index is ignored without creating anything.
        if (seatIndex < 0 || seatIndex >= 4) return;
        ensureHolder();

        class_243 dealOrigin = getDealerDealOrigin();
        class_243 handPos = getPlayerCardPosition(seatIndex, handIndex, totalHands, cardIndex, handSize);
        // The dealer gets the same card, facing, duration and landing spot, so its animation and
        // the sliding table card stay in step.
        dealer.startDealAnimation(card, faceUp, DEAL_SLIDE_TICKS, handPos);

        float yaw = getPlayerCardYaw(seatIndex, cardIndex, handSize);
        class_1799 itemStack = PlayingCardItem.createTableCardStack(card, faceUp);
        activeCards.add(createSlidingCard(itemStack, dealOrigin, handPos, yaw));
    }

    /**
     * Places the card directly at its hand position, with no slide and no dealer animation.
     */
    public void renderPlayerCard(int seatIndex, int handIndex, int totalHands,
                                 int cardIndex, int handSize, Card card, boolean faceUp) {
        if (seatIndex < 0 || seatIndex >= 4) return;
        ensureHolder();

        class_243 handPos = getPlayerCardPosition(seatIndex, handIndex, totalHands, cardIndex, handSize);
        float yaw = getPlayerCardYaw(seatIndex, cardIndex, handSize);
        class_1799 itemStack = PlayingCardItem.createTableCardStack(card, faceUp);
        activeCards.add(createStaticCard(itemStack, handPos, yaw));
    }

    // ========== Dealer card operations ==========

    public void showDealerCard(int cardIndex, int handSize, Card card, boolean faceUp) {
        // Same flow as showPlayerCard, but the card is also recorded in dealerCards so it can be
        // flipped later.
        ensureHolder();

        class_243 dealOrigin = getDealerDealOrigin();
        class_243 handPos = getDealerCardPosition(cardIndex, handSize);
        dealer.startDealAnimation(card, faceUp, DEAL_SLIDE_TICKS, handPos);

        float yaw = getDealerCardYaw(cardIndex, handSize);
        class_1799 itemStack = PlayingCardItem.createTableCardStack(card, faceUp);
        CardDisplay display = createSlidingCard(itemStack, dealOrigin, handPos, yaw);
        activeCards.add(display);
        dealerCards.add(display);
    }

    /**
     * Static counterpart of showDealerCard; the card is still recorded in dealerCards, so flip
     * indices count both dealt and rendered dealer cards.
     */
    public void renderDealerCard(int cardIndex, int handSize, Card card, boolean faceUp) {
        ensureHolder();

        class_243 handPos = getDealerCardPosition(cardIndex, handSize);
        float yaw = getDealerCardYaw(cardIndex, handSize);
        class_1799 itemStack = PlayingCardItem.createTableCardStack(card, faceUp);
        CardDisplay display = createStaticCard(itemStack, handPos, yaw);
        activeCards.add(display);
        dealerCards.add(display);
    }

    /**
     * Two-phase flip: this call squashes the card's X scale to zero over FLIP_HALF_TICKS;
     * processPendingFlips later swaps in the face-up stack and restores the scale. An index
     * outside dealerCards is ignored.
     */
    public void flipDealerCard(int cardIndex, Card card) {
        if (cardIndex < 0 || cardIndex >= dealerCards.size()) return;
        CardDisplay display = dealerCards.get(cardIndex);
        ItemDisplayElement element = display.element();

        // Phase 1: shrink to flat
        element.setInterpolationDuration(FLIP_HALF_TICKS);
        // Only X is zeroed; Y and Z keep CARD_SCALE, so the card collapses edge-on about its own
        // axis.
        element.setScale(new Vector3f(0f, CARD_SCALE, CARD_SCALE));
        // Interpolation starts at zero delay and tick is called at once, the same pattern every
        // element update in this class follows.
        element.setStartInterpolation(0);
        element.tick();

        // Queue phase 2 to execute after shrink completes
        pendingFlips.add(new PendingFlip(element, card, tickCount + FLIP_HALF_TICKS));
    }

    // ========== Shared operations ==========

    public void clearAll() {
        // Only card elements are removed here; shoe elements go with the holder when it is
        // destroyed below.
        for (CardDisplay cd : activeCards) {
            if (holder != null) holder.removeElement(cd.element());
        }
        activeCards.clear();
        dealerCards.clear();
        pendingFlips.clear();
        shoeCards.clear();
        for (ItemDisplayElement wagerChip : wagerChips) {
            if (holder != null) holder.removeElement(wagerChip);
        }
        wagerChips.clear();
        shoeBase = null;
        shoeWall = null;
        // Resetting these sentinels makes the next tick rebuild the shoe and chips inside the new
        // holder.
        displayedShoeLayers = -1;
        displayedWagerVisualSpecs = List.of();
        // The attachment is destroyed before the holder it carries.
        if (attachment != null) {
            attachment.destroy();
            attachment = null;
        }
        if (holder != null) {
            holder.destroy();
            holder = null;
        }
    }

    // ========== Flip animation processing ==========

    private void processPendingFlips() {
        // An explicit iterator allows it.remove() while looping over the list.
        Iterator<PendingFlip> it = pendingFlips.iterator();
        while (it.hasNext()) {
            PendingFlip flip = it.next();
            // Using >= means a flip whose tick has already passed still completes on the next
            // tick.
            if (tickCount >= flip.expandAtTick()) {
                // Phase 2: set face-up item and expand back
                flip.element().setItem(PlayingCardItem.createTableCardStack(flip.card(), true));
                flip.element().setInterpolationDuration(FLIP_HALF_TICKS);
                flip.element().setScale(new Vector3f(CARD_SCALE, CARD_SCALE, CARD_SCALE));
                flip.element().setStartInterpolation(0);
                flip.element().tick();
                it.remove();
            }
        }
    }

    // ========== Card helpers ==========

    /**
     * Create a sliding card element: spawns at deck and animates to target position.
     */
    private CardDisplay createSlidingCard(class_1799 itemStack, class_243 deckWorldCenter,
                                          class_243 targetWorldPos, float yaw) {
        // Offsets are taken from the table center because the holder is attached there.
        class_243 tableCenter = getTableCenter();
        // The height layer comes from the count before this card is added, so the first card sits
        // at TABLE_Y_OFFSET.
        float yLayer = TABLE_Y_OFFSET + activeCards.size() * CARD_Y_LAYER_STEP;

        ItemDisplayElement element = createElement(itemStack, yaw);
        Vector3f deckTranslation = new Vector3f(
                (float) (deckWorldCenter.field_1352 - tableCenter.field_1352),
                yLayer,
                (float) (deckWorldCenter.field_1350 - tableCenter.field_1350)
        );
        // Two separate updates make the slide: first the card is placed at the deal origin with no
        // interpolation and ticked, then it is given the hand position with a DEAL_SLIDE_TICKS
        // interpolation.
        element.setTranslation(deckTranslation);
        element.setInterpolationDuration(0);
        // Requires a non-null holder; every caller runs ensureHolder beforehand.
        holder.addElement(element);
        element.tick();

        Vector3f targetTranslation = new Vector3f(
                (float) (targetWorldPos.field_1352 - tableCenter.field_1352),
                yLayer,
                (float) (targetWorldPos.field_1350 - tableCenter.field_1350)
        );
        element.setTranslation(targetTranslation);
        element.setInterpolationDuration(DEAL_SLIDE_TICKS);
        element.setStartInterpolation(0);
        element.tick();

        return new CardDisplay(element);
    }

    /**
     * Create a static card element at the target position (no slide animation).
     */
    private CardDisplay createStaticCard(class_1799 itemStack, class_243 handPos, float yaw) {
        // Uses the same height layering as createSlidingCard but sets only the final translation,
        // with no interpolation.
        class_243 tableCenter = getTableCenter();
        float yLayer = TABLE_Y_OFFSET + activeCards.size() * CARD_Y_LAYER_STEP;

        ItemDisplayElement element = createElement(itemStack, yaw);
        Vector3f translation = new Vector3f(
                (float) (handPos.field_1352 - tableCenter.field_1352),
                yLayer,
                (float) (handPos.field_1350 - tableCenter.field_1350)
        );
        element.setTranslation(translation);
        element.setInterpolationDuration(0);
        holder.addElement(element);
        element.tick();

        return new CardDisplay(element);
    }

    /**
     * Shared card setup; callers add the translation, interpolation and holder registration.
     */
    private ItemDisplayElement createElement(class_1799 itemStack, float yaw) {
        ItemDisplayElement element = new ItemDisplayElement();
        element.setItem(itemStack);
        element.setBillboardMode(class_8113.class_8114.field_42406);
        element.setItemDisplayContext(class_811.field_4315);
        element.setShadowRadius(0f);
        element.setBrightness(class_8104.field_42264);
        element.setLeftRotation(createCardRotation(yaw));
        element.setScale(new Vector3f(CARD_SCALE, CARD_SCALE, CARD_SCALE));
        return element;
    }

    /**
     * Turns a yaw in degrees into a quaternion about the Y axis; also reused for shoe cards and
     * shoe blocks.
     */
    private Quaternionf createCardRotation(float yaw) {
        return new Quaternionf().rotateY((float) Math.toRadians(yaw));
    }

    /**
     * JOML post-multiplies, so a vector is first tilted -90 degrees about X and then turned by the
     * yaw.
     */
    private Quaternionf createChipRotation(float yaw) {
        return new Quaternionf()
                .rotateY((float) Math.toRadians(yaw))
                .rotateX((float) Math.toRadians(-90.0));
    }

    /**
     * Rebuilds the shoe card stack only when the visible layer count changes; the shoe base and
     * wall are built once, in ensureHolder.
     */
    private void syncShoeVisuals() {
        if (holder == null) {
            return;
        }

        int desiredLayers = computeVisibleShoeLayers();
        if (desiredLayers == displayedShoeLayers) {
            return;
        }

        // Every old layer is removed and the whole stack is rebuilt, rather than adding or
        // removing single layers.
        for (ItemDisplayElement shoeCard : shoeCards) {
            holder.removeElement(shoeCard);
        }
        shoeCards.clear();

        class_243 tableCenter = getTableCenter();
        class_243 stackPos = BlackjackTableLayout.getDealerShoeStackPosition(getDealerTablePos(), getTableFacing());
        float shoeYaw = BlackjackTableMultiblock.modelRotationDegrees(getTableFacing());
        for (int layer = 0; layer < desiredLayers; ++layer) {
            ItemDisplayElement element = new ItemDisplayElement();
            // Every layer is a face-down stack of a fixed ace of spades; the deck's real contents
            // are never read here.
            element.setItem(PlayingCardItem.createTableCardStack(new Card(Card.Rank.ACE, Card.Suit.SPADES), false));
            element.setBillboardMode(class_8113.class_8114.field_42406);
            element.setItemDisplayContext(class_811.field_4315);
            element.setShadowRadius(0f);
            element.setBrightness(class_8104.field_42264);
            element.setLeftRotation(createCardRotation(shoeYaw));
            element.setScale(new Vector3f(SHOE_CARD_SCALE, SHOE_CARD_SCALE, SHOE_CARD_SCALE));
            // Each layer moves 0.008 further back along the table's local axis as it rises; layer
            // 3 sits 0.024 back and at 0.149 + 3 * 0.0035 = 0.1595.
            class_243 localLayerOffset = BlackjackTableMultiblock.rotateLocal(0.0, -(layer * 0.008), getTableFacing());
            element.setTranslation(new Vector3f(
                    (float)(stackPos.field_1352 - tableCenter.field_1352 + localLayerOffset.field_1352),
                    SHOE_CARD_Y_OFFSET + layer * SHOE_CARD_LAYER_STEP,
                    (float)(stackPos.field_1350 - tableCenter.field_1350 + localLayerOffset.field_1350)
            ));
            element.setInterpolationDuration(0);
            holder.addElement(element);
            element.tick();
            shoeCards.add(element);
        }

        displayedShoeLayers = desiredLayers;
    }

    /**
     * Same remove-all-and-rebuild approach as the shoe, driven by a comparison of the full spec
     * lists.
     */
    private void syncWagerChipVisuals() {
        if (holder == null) {
            return;
        }

        List<WagerVisualSpec> desiredSpecs = buildWagerVisualSpecs();
        if (desiredSpecs.equals(displayedWagerVisualSpecs)) {
            return;
        }

        for (ItemDisplayElement wagerChip : wagerChips) {
            holder.removeElement(wagerChip);
        }
        wagerChips.clear();

        for (WagerVisualSpec spec : desiredSpecs) {
            ItemDisplayElement element = new ItemDisplayElement();
            element.setItem(new class_1799(spec.item()));
            element.setBillboardMode(class_8113.class_8114.field_42406);
            element.setItemDisplayContext(class_811.field_4315);
            element.setShadowRadius(0f);
            element.setBrightness(class_8104.field_42264);
            element.setLeftRotation(createChipRotation(spec.yawDegrees()));
            element.setScale(new Vector3f(CHIP_SCALE, CHIP_SCALE, CHIP_SCALE));
            element.setTranslation(new Vector3f(spec.x(), spec.y(), spec.z()));
            element.setInterpolationDuration(0);
            holder.addElement(element);
            element.tick();
            wagerChips.add(element);
        }

        displayedWagerVisualSpecs = desiredSpecs;
    }

    /**
     * Returns no specs outside item reward mode, so switching modes clears every chip on the next
     * tick.
     */
    private List<WagerVisualSpec> buildWagerVisualSpecs() {
        CasinoRewardMode rewardMode = dealer.getRewardMode();
        if (!rewardMode.isItemMode()) {
            return List.of();
        }

        class_2350 facing = getTableFacing();
        float chipYaw = BlackjackTableMultiblock.modelRotationDegrees(facing);
        ArrayList<WagerVisualSpec> specs = new ArrayList<>();
        BlackjackSeat[] seats = dealer.getGame().getSeats();
        // Unoccupied seats contribute nothing; each occupied seat contributes its main bet, its
        // insurance, and every SideBetType in enum order.
        for (int seatIndex = 0; seatIndex < seats.length; ++seatIndex) {
            BlackjackSeat seat = seats[seatIndex];
            if (!seat.isOccupied()) {
                continue;
            }
            // A seat with no target of this kind passes null, which addWagerStackSpecs skips.
            addWagerStackSpecs(specs, facing, MAIN_BET_TARGETS.get(seatIndex), seat.getTotalBet(), chipYaw, rewardMode);
            addWagerStackSpecs(specs, facing, INSURANCE_TARGETS.get(seatIndex), seat.getInsuranceBet(), chipYaw, rewardMode);
            Map<SideBetType, BlackjackInteractionLayout.Target> sideTargets = SIDE_BET_TARGETS.get(seatIndex);
            if (sideTargets == null) {
                continue;
            }
            for (SideBetType type : SideBetType.values()) {
                addWagerStackSpecs(specs, facing, sideTargets.get(type), seat.getSideBetAmount(type), chipYaw, rewardMode);
            }
        }
        // An immutable copy is stored and compared by value against the next tick's list.
        return List.copyOf(specs);
    }

    /**
     * Emits one spec per visible item, all at the target's center and stacked upward by
     * CHIP_LAYER_STEP; a null target or an amount of zero or less adds nothing.
     */
    private void addWagerStackSpecs(List<WagerVisualSpec> specs,
                                    class_2350 facing,
                                    BlackjackInteractionLayout.Target target,
                                    long amount,
                                    float chipYaw,
                                    CasinoRewardMode rewardMode) {
        if (target == null || amount <= 0L) {
            return;
        }
        class_243 relative = BlackjackInteractionLayout.relativeCenter(facing, target);
        List<class_1792> visibleItems = visibleTenderItems(rewardMode, amount);
        for (int layer = 0; layer < visibleItems.size(); ++layer) {
            specs.add(new WagerVisualSpec(
                    visibleItems.get(layer),
                    (float)relative.field_1352,
                    CHIP_Y_OFFSET + layer * CHIP_LAYER_STEP,
                    (float)relative.field_1350,
                    chipYaw
            ));
        }
    }

    /**
     * Chip mode is checked first and maps each denomination to its chip item; direct-item mode
     * repeats the configured item up to the cap; any other mode, or a null item, gives an empty
     * list.
     */
    static List<class_1792> visibleTenderItems(CasinoRewardMode rewardMode, long amount) {
        if (amount <= 0L) {
            return List.of();
        }
        if (rewardMode.usesChips()) {
            ArrayList<class_1792> visible = new ArrayList<>();
            for (long denomination : visibleChipDenominations(amount)) {
                visible.add(CashClerkRegistry.chipItem(denomination));
            }
            return List.copyOf(visible);
        }
        if (rewardMode.usesDirectItem()) {
            class_1792 item = rewardMode.item();
            if (item == null) {
                return List.of();
            }
            // The cast cannot overflow because the minimum is at most 12.
            int visibleCount = (int)Math.min(amount, MAX_VISIBLE_WAGERS_PER_STACK);
            ArrayList<class_1792> visible = new ArrayList<>(visibleCount);
            for (int i = 0; i < visibleCount; ++i) {
                visible.add(item);
            }
            return List.copyOf(visible);
        }
        return List.of();
    }

    /**
     * Greedy breakdown from the largest chip down, stopping at 12 elements. With chip values 1, 5
     * and 25, an amount of 37 gives 25, 5, 5, 1, 1. A remainder smaller than the smallest chip is
     * not shown.
     */
    static List<Long> visibleChipDenominations(long amount) {
        if (amount <= 0L) {
            return List.of();
        }
        ArrayList<Long> visible = new ArrayList<>();
        for (long denomination : descendingChipValues()) {
            long count = amount / denomination;
            long i = 0L;
            while (i < count && visible.size() < MAX_VISIBLE_WAGERS_PER_STACK) {
                visible.add(denomination);
                ++i;
            }
            // The full count is subtracted even when the cap cut the additions short; the loop
            // then breaks, so the leftover amount is never used.
            amount -= count * denomination;
            if (visible.size() >= MAX_VISIBLE_WAGERS_PER_STACK) {
                break;
            }
        }
        return List.copyOf(visible);
    }

    /**
     * Reverses the registry's ascending values into a new array, leaving the returned source
     * untouched.
     */
    private static long[] descendingChipValues() {
        long[] ascending = CashClerkRegistry.chipValuesAscending();
        long[] descending = new long[ascending.length];
        for (int i = 0; i < ascending.length; ++i) {
            descending[i] = ascending[ascending.length - 1 - i];
        }
        return descending;
    }

    /**
     * Layers are ceil(remaining * 16 / total), at least 1 while any card remains and 0 when the
     * shoe is empty; with 312 total and 100 remaining, 1600 / 312 = 5.13, which gives 6. A total
     * below 1 is clamped to 1 so the division never divides by zero.
     */
    private int computeVisibleShoeLayers() {
        int totalCards = Math.max(1, dealer.getGame().getDeckSize());
        int remainingCards = Math.max(0, dealer.getGame().getDeckRemaining());
        if (remainingCards <= 0) {
            return 0;
        }
        return Math.max(1, (int)Math.ceil(remainingCards * (double)SHOE_MAX_VISIBLE_LAYERS / totalCards));
    }

    // ========== Position helpers ==========

    private class_243 getPlayerCardPosition(int seatIndex, int handIndex, int totalHands,
                                             int cardIndex, int handSize) {
        // All position and yaw helpers pass the resolved table position and facing to
        // BlackjackTableLayout, so they share the fallbacks below.
        return BlackjackTableLayout.getPlayerCardPosition(
                getDealerTablePos(), getTableFacing(), seatIndex, handIndex, totalHands, cardIndex, handSize);
    }

    private float getPlayerCardYaw(int seatIndex, int cardIndex, int handSize) {
        return BlackjackTableLayout.getPlayerCardYaw(getTableFacing(), seatIndex, cardIndex, handSize);
    }

    private class_243 getDealerCardPosition(int cardIndex, int handSize) {
        return BlackjackTableLayout.getDealerCardPosition(getDealerTablePos(), getTableFacing(), cardIndex, handSize);
    }

    private float getDealerCardYaw(int cardIndex, int handSize) {
        return BlackjackTableLayout.getDealerCardYaw(getTableFacing(), cardIndex, handSize);
    }

    private class_243 getDealerDealOrigin() {
        return BlackjackTableLayout.getDealerDealOrigin(getDealerTablePos(), getTableFacing());
    }

    // ========== Internal helpers ==========

    private record CardDisplay(ItemDisplayElement element) {}
    /**
     * expandAtTick is compared against tickCount in processPendingFlips.
     */
    private record PendingFlip(ItemDisplayElement element, Card card, int expandAtTick) {}
    /**
     * Translation is already relative to the table center; value equality lets whole spec lists be
     * compared for changes.
     */
    private record WagerVisualSpec(class_1792 item, float x, float y, float z, float yawDegrees) {}

    /**
     * A fresh holder always gets the shoe body right away; shoe cards and chips follow on the next
     * sync because their sentinels differ.
     */
    private void ensureHolder() {
        if (holder != null && attachment != null) return;
        holder = new ElementHolder();
        createShoeBody();
        // The attachment is made only when dealer.method_73183() is a class_3218; otherwise
        // attachment stays null.
        if (dealer.method_73183() instanceof class_3218 level) {
            attachment = ChunkAttachment.ofTicking(holder, level, getTableCenter());
        }
    }

    /**
     * Builds the shoe from two block displays positioned at the body and wall centers of the
     * layout's shoe rig and turned to the table's model rotation.
     */
    private void createShoeBody() {
        class_243 tableCenter = getTableCenter();
        class_2350 facing = getTableFacing();
        class_243 shoeCenter = renderShoeBaseCenter(getDealerTablePos(), facing);
        class_243 wallCenter = renderShoeWallCenter(getDealerTablePos(), facing);
        float yawDegrees = BlackjackTableMultiblock.modelRotationDegrees(facing);

        shoeBase = createBlockElement(
                class_2246.field_10075.method_9564(),
                SHOE_BASE_W, SHOE_BASE_H, SHOE_BASE_D,
                yawDegrees
        );
        shoeBase.setTranslation(blockCenterTranslation(tableCenter, shoeCenter));
        holder.addElement(shoeBase);
        shoeBase.tick();

        shoeWall = createBlockElement(
                class_2246.field_23874.method_9564(),
                SHOE_BASE_W, SHOE_WALL_H, SHOE_WALL_D,
                yawDegrees
        );
        shoeWall.setTranslation(blockCenterTranslation(tableCenter, wallCenter));
        holder.addElement(shoeWall);
        shoeWall.tick();
    }

    /**
     * X and Z are offsets from the table center; Y is a fixed 0.039 for both shoe blocks.
     */
    private Vector3f blockCenterTranslation(class_243 tableCenter, class_243 worldCenter) {
        return new Vector3f(
                (float)(worldCenter.field_1352 - tableCenter.field_1352),
                0.039f,
                (float)(worldCenter.field_1350 - tableCenter.field_1350)
        );
    }

    /**
     * These static helpers expose the rig centers so they can be computed from only a position and
     * a facing.
     */
    static class_243 renderShoeBaseCenter(class_2338 tablePos, class_2350 facing) {
        return BlackjackTableLayout.getDealerShoeRig(tablePos, facing).bodyCenter();
    }

    static class_243 renderShoeWallCenter(class_2338 tablePos, class_2350 facing) {
        return BlackjackTableLayout.getDealerShoeRig(tablePos, facing).wallCenter();
    }

    /**
     * Block counterpart of createElement: the sizes are scale factors, and the caller sets the
     * translation and adds it to the holder.
     */
    private BlockDisplayElement createBlockElement(class_2680 state, float sx, float sy, float sz, float yawDegrees) {
        BlockDisplayElement element = new BlockDisplayElement();
        element.setBlockState(state);
        element.setBillboardMode(class_8113.class_8114.field_42406);
        element.setShadowRadius(0f);
        element.setBrightness(class_8104.field_42264);
        element.setLeftRotation(createCardRotation(yawDegrees));
        element.setScale(new Vector3f(sx, sy, sz));
        element.setInterpolationDuration(0);
        return element;
    }

    private class_2338 getDealerTablePos() {
        // Falls back to dealer.method_24515() when the dealer has no table position.
        return dealer.getTablePos() != null ? dealer.getTablePos() : dealer.method_24515();
    }

    /**
     * Facing is read from the block at the table position only when that block is TABLE_BLOCK; any
     * other case returns class_2350.field_11035.
     */
    private class_2350 getTableFacing() {
        class_2338 tablePos = dealer.getTablePos();
        if (tablePos != null && dealer.method_73183() != null) {
            class_2680 state = dealer.method_73183().method_8320(tablePos);
            if (state.method_27852(BlackjackRegistry.TABLE_BLOCK)) {
                return state.method_11654(BlackjackTableBlock.FACING);
            }
        }
        return class_2350.field_11035;
    }

    /**
     * Uses the layout's table center when a table position exists; otherwise it uses
     * dealer.method_73189().
     */
    private class_243 getTableCenter() {
        if (dealer.getTablePos() != null) {
            return BlackjackTableLayout.getTableCenter(dealer.getTablePos());
        }
        return dealer.method_73189();
    }
}
