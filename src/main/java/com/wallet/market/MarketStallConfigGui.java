/*
 * Builds a four-row chest-style menu with the sgui SimpleGui for configuring one
 * MarketStallBlockEntity. redraw fills every slot from the stall's current state: row 0 holds the
 * listings, row 1 the item cost under each listing, row 2 the price under each listing, and row 3
 * a close button, the DC link status and the stall name. Each click callback changes the stall
 * only through its getters and setters and then calls redraw. As a result the menu keeps no copy
 * of prices or stock and always shows what the block entity holds. Callers reach it only through
 * the static open method.
 */
package com.wallet.market;

import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.command.PlayerCommands;
import com.wallet.service.SqliteWalletService;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_124;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * Config GUI for a market stall. Owner can:
 * <ul>
 *   <li>Set and remove items in the 9 listing slots</li>
 *   <li>Set item costs for barter trades</li>
 *   <li>Set prices (left-click +1, right-click +10, shift+left −1, shift+right −10)</li>
 *   <li>Close</li>
 * </ul>
 * Layout (4 rows, 9 cols):
 *   Row 0  = listing slots 0–8
 *   Row 1  = item cost buttons for slots 0–8 (9–17)
 *   Row 2  = price buttons for slots 0–8  (18–26)
 *   Row 3  = Close (27), Digital Chest link (29), stall name info (31), filler
 */
public final class MarketStallConfigGui extends SimpleGui {

    private static final long[] INCREMENTS = { 1, 10, 100, 1000 };

    private final MarketStallBlockEntity stall;
    private final SqliteWalletService    wallet;

    /**
     * Fetches the wallet service once for currency formatting and draws every slot before the
     * caller opens the menu.
     */
    private MarketStallConfigGui(class_3222 player, MarketStallBlockEntity stall) {
        super(class_3917.field_18666, player, false);
        this.stall  = stall;
        this.wallet = WalletMod.getService();

        // The title is built from the stall name at construction and redraw does not change it. A
        // rename made while the menu is open shows only in the info slot.
        setTitle(class_2561.method_43470("Configure: " + stall.getStallName()));
        redraw();
    }

    /**
     * Rebuilds all slots each time it is called. The primary currency is read again on every call,
     * and "$" serves as the symbol when none exists.
     */
    private void redraw() {
        Currency currency = wallet.getPrimaryCurrency();
        String symbol = currency != null ? currency.symbol() : "$";

        // ── Row 0 (slots 0–8): item listings ──────────────────────────────
        for (int i = 0; i < MarketStallBlockEntity.SLOT_COUNT; i++) {
            final int slot = i;
            class_1799 stack = stall.getInventory().method_5438(i);

            // An empty listing slot takes whatever stack is on the player's cursor when clicked.
            // An empty cursor does nothing.
            if (stack.method_7960()) {
                setSlot(i, new GuiElementBuilder(class_1802.field_8240)
                        .setName(class_2561.method_43470("Empty Slot " + (i+1)).method_27692(class_124.field_1080))
                        .addLoreLine(class_2561.method_43470("Hold an item and click to set").method_27692(class_124.field_1063))
                        .setCallback((idx, type, action, gui) -> {
                            class_1799 held = player.field_7512.method_34255();
                            if (!held.method_7960()) {
                                // The copy is given the held count and then the held stack's count
                                // is set to 0. For example, 32 items on the cursor become 32 stock
                                // and leave the cursor empty. Skipping the zeroing would leave the
                                // items in both places.
                                class_1799 copy = held.method_7972();
                                copy.method_7939(held.method_7947());
                                stall.getInventory().method_5447(slot, copy);
                                // The stocked items are taken from the cursor
                                held.method_7939(0);
                                redraw();
                            }
                        })
                );
            } else {
                // The icon count is clamped to 1..64, so a stock of 100 shows 64 while the lore
                // line still reads 100.
                setSlot(i, new GuiElementBuilder(stack.method_7909())
                        .setName(stack.method_7964().method_27661().method_27692(class_124.field_1068))
                        .addLoreLine(class_2561.method_43470("Stock: " + stack.method_7947()).method_27692(class_124.field_1080))
                        .addLoreLine(class_2561.method_43470("Click to remove listing").method_27692(class_124.field_1061))
                        .setCount(Math.max(1, Math.min(64, stack.method_7947())))
                        .setCallback((idx, type, action, gui) -> {
                            // Remove item from display and refund to player
                            class_1799 removed = stall.getInventory().method_5441(slot);
                            // The removed stack is inserted into the player's inventory, and if
                            // that insert reports failure the stack is dropped at the player
                            // instead. The slot's price is then reset to 0, so a later listing
                            // there starts unpriced.
                            if (!removed.method_7960()) {
                                if (!player.method_31548().method_7394(removed)) {
                                    player.method_7328(removed, false);
                                }
                            }
                            stall.setPrice(slot, 0);
                            redraw();
                        })
                );
            }
        }

        // ── Row 1 (slots 9–17): Item Cost setting for barter trades ─────────
        for (int i = 0; i < MarketStallBlockEntity.SLOT_COUNT; i++) {
            final int slot = i;
            // Offsetting by 9 puts the cost control directly under its listing; for example,
            // listing 3 sits at GUI slot 12. Row 2 uses an offset of 18 the same way. Both rows
            // show an inert placeholder while the listing above is empty.
            final int invIdx = 9 + i;
            class_1799 saleItem = stall.getInventory().method_5438(i);
            class_1799 itemCost = stall.getItemCost(i);

            if (saleItem.method_7960()) {
                setSlot(invIdx, new GuiElementBuilder(class_1802.field_8871)
                        .setName(class_2561.method_43470("—").method_27692(class_124.field_1063))
                        .hideDefaultTooltip());
            } else if (itemCost.method_7960()) {
                // Show a placeholder with click-to-set for setting item cost
                setSlot(invIdx, new GuiElementBuilder(class_1802.field_8615)
                        .setName(class_2561.method_43470("No Item Cost").method_27692(class_124.field_1080))
                        .addLoreLine(class_2561.method_43470("Hold an item and click to set").method_27692(class_124.field_1063))
                        .setCallback((idx, type, action, gui) -> {
                            // Only a non-empty cursor sets a cost. The cost is built from the held
                            // stack with count 1, and the cursor stack itself is left in place.
                            class_1799 held = player.field_7512.method_34255();
                            if (!held.method_7960()) {
                                stall.setItemCost(slot, held.method_46651(1));
                                redraw();
                            }
                        })
                );
            } else {
                // Show current Item Cost with controls
                setSlot(invIdx, new GuiElementBuilder(itemCost.method_7909())
                        .setName(class_2561.method_43470("Item Cost: ").method_27692(class_124.field_1075)
                                .method_10852(class_2561.method_43470(itemCost.method_7947() + "× ").method_27692(class_124.field_1068))
                                .method_10852(itemCost.method_7964()))
                        .setCount(Math.max(1, Math.min(64, itemCost.method_7947())))
                        .addLoreLine(class_2561.method_43470("Left: +1 | Right: -1").method_27692(class_124.field_1080))
                        .addLoreLine(class_2561.method_43470("Shift+Click: Clear").method_27692(class_124.field_1061))
                        .setCallback((idx, type, action, gui) -> {
                            // Shift with either button clears the cost. A plain right click lowers
                            // the count by one and clears the cost once it would reach 0, so 1
                            // goes to empty. A plain left click raises the count by one, capped at
                            // 64, when the cursor is empty or method_7984 matches it with the
                            // current cost. Any other held stack replaces the cost at count 1.
                            boolean shift = type == ClickType.MOUSE_LEFT_SHIFT || type == ClickType.MOUSE_RIGHT_SHIFT;
                            if (shift) {
                                // Clear item cost
                                stall.setItemCost(slot, class_1799.field_8037);
                            } else if (type.isRight) {
                                // Decrement
                                int newCount = stall.getItemCost(slot).method_7947() - 1;
                                if (newCount <= 0) {
                                    stall.setItemCost(slot, class_1799.field_8037);
                                } else {
                                    stall.setItemCost(slot, stall.getItemCost(slot).method_46651(newCount));
                                }
                            } else {
                                // Increment or set from held item
                                class_1799 held = player.field_7512.method_34255();
                                if (held.method_7960() || class_1799.method_7984(held, stall.getItemCost(slot))) {
                                    // At 64 a further click stores 64 again rather than growing
                                    // the stack.
                                    int newCount = Math.min(64, stall.getItemCost(slot).method_7947() + 1);
                                    stall.setItemCost(slot, stall.getItemCost(slot).method_46651(newCount));
                                } else {
                                    // Different item in hand – replace the item cost
                                    stall.setItemCost(slot, held.method_46651(1));
                                }
                            }
                            redraw();
                        })
                );
            }
        }

        // ── Row 2 (slots 18–26): price controls ──────────────────────────────
        for (int i = 0; i < MarketStallBlockEntity.SLOT_COUNT; i++) {
            final int slot = i;
            final int invIdx = 18 + i;
            long price = stall.getPrice(i);
            class_1799 item = stall.getInventory().method_5438(i);

            if (item.method_7960()) {
                setSlot(invIdx, new GuiElementBuilder(class_1802.field_8871)
                        .setName(class_2561.method_43470("—").method_27692(class_124.field_1063))
                        .hideDefaultTooltip());
            } else {
                // With a primary currency the price is formatted by PlayerCommands.formatBalance.
                // Without one it is the fallback symbol followed by the raw number, for example
                // "$25".
                String priceStr = currency != null
                        ? PlayerCommands.formatBalance(price, currency)
                        : (symbol + price);
                setSlot(invIdx, new GuiElementBuilder(class_1802.field_8397)
                        .setName(class_2561.method_43470("Price: " + priceStr).method_27692(class_124.field_1065))
                        .addLoreLine(class_2561.method_43470("Left-click: +1 | Right-click: +10")
                                .method_27692(class_124.field_1080))
                        .addLoreLine(class_2561.method_43470("Shift+Left: -1 | Shift+Right: -10")
                                .method_27692(class_124.field_1080))
                        .setCallback((idx, type, action, gui) -> {
                            // Shift decides the direction and the right button decides the step:
                            // left gives +1, right +10, shift+left −1 and shift+right −10. The
                            // result is floored at 0, so a price of 4 with shift+right becomes 0
                            // rather than −6.
                            boolean right = type.isRight;
                            boolean shift = (type == ClickType.MOUSE_LEFT_SHIFT
                                          || type == ClickType.MOUSE_RIGHT_SHIFT);
                            long delta = 0;
                            if (shift && right)       delta = -10L;
                            else if (shift)           delta = -1L;
                            else if (right)           delta = +10L;
                            else                      delta = +1L;
                            long newPrice = Math.max(0, stall.getPrice(slot) + delta);
                            stall.setPrice(slot, newPrice);
                            redraw();
                        })
                );
            }
        }

        // ── Row 3 (slots 27–35): decoration + Close button ────────────────────
        setSlot(27, new GuiElementBuilder(class_1802.field_8107)
                .setName(class_2561.method_43470("Close").method_27692(class_124.field_1061))
                .setCallback((idx, type, action, gui) -> close())
        );

        // ── DC link slot (slot 29) ────────────────────────────────────────────
        if (MarketStallBlockEntity.isDigitalChestAvailable()) {
            // Slot 29 shows the link status only when the static DC flag on MarketStallBlockEntity
            // is set. Otherwise it becomes a blank filler pane like the rest of row 3.
            buildDcSlot();
        } else {
            setSlot(29, new GuiElementBuilder(class_1802.field_8157)
                    .setName(class_2561.method_43473())
                    .hideDefaultTooltip());
        }

        // Info slot
        setSlot(31, new GuiElementBuilder(class_1802.field_8448)
                .setName(class_2561.method_43470("Stall: " + stall.getStallName())
                        .method_27692(class_124.field_1075))
                .addLoreLine(class_2561.method_43470("Use /marketstall rename to change")
                        .method_27692(class_124.field_1080))
        );

        // Filler
        for (int i = 28; i <= 35; i++) {
            // Skips the button slots so the filler pass does not overwrite the link status at 29
            // or the stall info at 31.
            if (i == 27 || i == 29 || i == 31) continue;
            setSlot(i, new GuiElementBuilder(class_1802.field_8157)
                    .setName(class_2561.method_43473())
                    .hideDefaultTooltip());
        }
    }

    /** Renders the status button for DC link in the config GUI. */
    private void buildDcSlot() {
        // The button has three states. With no channel it is unconfigured and shows usage hints.
        // With a channel that is not linked, the icon is the dye item for that channel. When
        // linked it shows the linked icon with an active auto-restock line. Once a channel exists,
        // the lore also shows the channel name as a translation key coloured with method_16357,
        // plus a private or shared mode line.
        class_1767 channel = stall.getDcChannel();
        boolean isLinked  = stall.isDcLinked();
        boolean isPrivate = stall.isDcPrivate();
        if (channel == null) {
            setSlot(29, new GuiElementBuilder(class_1802.field_8466)
                    .setName(class_2561.method_43470("Digital Chest Link")
                            .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                    .addLoreLine(class_2561.method_43470("State: Unconfigured").method_27692(class_124.field_1080))
                    .addLoreLine(class_2561.method_43470("Dye block to set channel").method_27692(class_124.field_1063))
                    .addLoreLine(class_2561.method_43470("Ender Pearl to link").method_27692(class_124.field_1063))
                    .addLoreLine(class_2561.method_43470("Amethyst Shard for private").method_27692(class_124.field_1063))
                    .addLoreLine(class_2561.method_43470("Paper to clear").method_27692(class_124.field_1063))
                    .hideDefaultTooltip()
            );
        } else {
            class_1792 icon = isLinked
                    ? class_1802.field_8466 : getDyeItem(channel);
            GuiElementBuilder builder = new GuiElementBuilder(icon)
                    .setName(class_2561.method_43470("Digital Chest Link")
                            .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true)))
                    .addLoreLine(class_2561.method_43470("State: " + (isLinked ? "Linked" : "Colored"))
                            .method_27694(s -> s.method_36139(isLinked ? 0x55FF55 : 0xFFAA00)))
                    .addLoreLine(class_2561.method_43470("Channel: ")
                            .method_10852(class_2561.method_43471("color.minecraft." + channel.method_7792())
                                    .method_27694(s -> s.method_36139(channel.method_16357()).method_10982(true)))
                            .method_27692(class_124.field_1080))
                    .hideDefaultTooltip();
            if (isPrivate) {
                builder.addLoreLine(class_2561.method_43470("Mode: Private").method_27694(s -> s.method_36139(0xAA55FF)));
            } else {
                builder.addLoreLine(class_2561.method_43470("Mode: Shared").method_27692(class_124.field_1080));
            }
            if (isLinked) {
                builder.addLoreLine(class_2561.method_43470("Auto-restock: Active").method_27692(class_124.field_1060));
            }
            setSlot(29, builder);
        }
    }

    /**
     * Maps each of the sixteen listed colour constants to an item. The switch expression has no
     * default branch, so it compiles only while every class_1767 constant is covered.
     */
    private static class_1792 getDyeItem(class_1767 color) {
        return switch (color) {
            case field_7952 -> class_1802.field_8446;
            case field_7946 -> class_1802.field_8492;
            case field_7958 -> class_1802.field_8669;
            case field_7951 -> class_1802.field_8273;
            case field_7947 -> class_1802.field_8192;
            case field_7961 -> class_1802.field_8131;
            case field_7954 -> class_1802.field_8330;
            case field_7944 -> class_1802.field_8298;
            case field_7967 -> class_1802.field_8851;
            case field_7955 -> class_1802.field_8632;
            case field_7945 -> class_1802.field_8296;
            case field_7966 -> class_1802.field_8345;
            case field_7957 -> class_1802.field_8099;
            case field_7942 -> class_1802.field_8408;
            case field_7964 -> class_1802.field_8264;
            case field_7963 -> class_1802.field_8226;
        };
    }

    // ─── Static entry point ───────────────────────────────────────────────────

    /**
     * Opens the config GUI for a player.
     */
    public static void open(class_3222 player, MarketStallBlockEntity stall) {
        // The constructor has already drawn every slot, so the menu opens fully populated.
        new MarketStallConfigGui(player, stall).open();
    }
}
