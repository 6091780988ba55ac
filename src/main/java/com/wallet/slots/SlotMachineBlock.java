/*
 * Defines a directional slot machine block whose per-position state (owner, theme, reward mode,
 * bets, engine) lives in a SlotMachineBlockEntity created by this block. When a server player uses
 * the block, the owner while sneaking gets a configuration GUI, and anyone else is given a
 * per-player engine and sent to their preferred casino UI, with SlotMachineGui as the fallback.
 * Placing the block stores the placer as owner and copies the block's theme id into the entity.
 * Server ticks and neighbor updates are forwarded to the entity, and the client-side appearance is
 * resolved per theme by SlotMachineResourceSetup.
 */
package com.wallet.slots;

import com.wallet.api.Currency;
import com.wallet.common.CasinoConfigGui;
import com.wallet.slots.resource.SlotMachineResourceSetup;

import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;
import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9904;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * One block instance exists per theme, so the same class serves every theme and differs only in
 * the themeId passed at construction.
 */
public class SlotMachineBlock extends class_2248 implements PolymerTexturedBlock, class_2343 {
    /**
     * Reuses the vanilla horizontal facing property, so only the four horizontal directions are
     * possible.
     */
    public static final class_2754<class_2350> FACING = class_2741.field_12481;

    private final String themeId;

    public SlotMachineBlock(class_4970.class_2251 settings, String themeId) {
        super(settings);
        this.themeId = themeId;
        // The default state faces south; real placements override it through the placement-state
        // method below.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11035));
    }

    public String getThemeId() {
        return themeId;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(new class_2769[]{FACING});
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // The block faces opposite to where the placer looks, so its front points back at the
        // player; a player looking north places a machine facing south.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        // Clients are sent a theme-specific substitute state, so the same server state can look
        // different for each theme.
        return SlotMachineResourceSetup.getBlockState(state, themeId);
    }

    @Override
    public class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        // Uses the same substitute as normal rendering, so the breaking animation matches what the
        // client already sees.
        return SlotMachineResourceSetup.getBlockState(state, themeId);
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
                                 class_1268 hand, class_3965 hit) {
        // Returns success on the client without doing anything, because all GUI opening and state
        // changes happen on the server.
        if (world.method_8608()) return class_1269.field_5812;
        if (player instanceof class_3222 serverPlayer) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof SlotMachineBlockEntity machine) {
                // The owner must be sneaking to reach the configuration screen; an owner who is
                // not sneaking falls through and plays like anyone else.
                if (machine.isOwner(serverPlayer.method_5667()) && serverPlayer.method_5715()) {
                    // Every callback in this toggle reads the machine again when it is called
                    // rather than capturing values, so text and formatting follow the new mode
                    // after a toggle and redraw.
                    CasinoConfigGui.open(serverPlayer, machine, new CasinoConfigGui.GameToggle() {
                        @Override public class_2561 display() {
                            return class_2561.method_43470("Mode: " + machine.getRewardMode().displayName()).method_27692(class_124.field_1075);
                        }
                        @Override public void onClick(ClickType click) {
                            machine.toggleRewardMode();
                        }
                        @Override public boolean usesCurrencySelection() {
                            return machine.getRewardMode().usesWallet();
                        }
                        @Override public String formatAmount(long amount, Currency currency) {
                            return SlotMachinePresentation.formatAmount(machine.getRewardMode(), machine.getCurrencyId(), amount, currency);
                        }
                        @Override public class_2561 infoLine(Currency currency, String currencyId) {
                            // Chooses the info line by mode: loot mode names the theme's spin-cost
                            // item or a generic phrase, chip modes show chips, and wallet modes
                            // show the currency. A null currency falls back to the raw currencyId
                            // string.
                            if (machine.getRewardMode() == SlotRewardMode.LOOT) {
                                String itemName = machine.getTheme().spinCostItem() != null
                                        ? new class_1799(machine.getTheme().spinCostItem()).method_7964().getString()
                                        : "theme items";
                                return class_2561.method_43470("Loot Mode: uses " + itemName + " + theme loot pools").method_27692(class_124.field_1080);
                            }
                            if (machine.getRewardMode().usesChips()) {
                                return class_2561.method_43470("Stake Unit: Casino Chips").method_27692(class_124.field_1080);
                            }
                            String unit = currency != null
                                    ? currency.displayName() + " (" + currency.currencyId() + ")"
                                    : currencyId;
                            return class_2561.method_43470("Stake Unit: " + unit).method_27692(class_124.field_1080);
                        }
                        @Override public void populateExtraSlots(SimpleGui gui, boolean locked, Runnable redraw) {
                            // The first extra slot holds the fixed bet control and the second
                            // holds the payline tier control.
                            int[] extra = extraSlots();
                            String fixedBetText = SlotMachinePresentation.formatAmount(
                                    machine.getRewardMode(), machine.getCurrencyId(), machine.getFixedBet());

                            // Fixed Bet
                            if (locked) {
                                gui.setSlot(extra[0], new GuiElementBuilder(class_1802.field_8077)
                                        .setName(class_2561.method_43470("Fixed Bet: " + fixedBetText).method_27692(class_124.field_1061))
                                        .addLoreLine(class_2561.method_43470("Locked - game in progress").method_27692(class_124.field_1079)));
                            } else {
                                gui.setSlot(extra[0], new GuiElementBuilder(class_1802.field_8695)
                                        .setName(class_2561.method_43470("Fixed Bet: " + fixedBetText).method_27692(class_124.field_1065))
                                        .addLoreLine(class_2561.method_43470("Bet used by slot remotes").method_27692(class_124.field_1063))
                                        .addLoreLine(class_2561.method_43470("Left: +1 | Right: +10").method_27692(class_124.field_1080))
                                        .addLoreLine(class_2561.method_43470("Shift+Left: -1 | Shift+Right: -10").method_27692(class_124.field_1080))
                                        .setCallback((idx, click, action, g) -> {
                                            // The lock is checked again at click time because a
                                            // game may have started after the slot was drawn;
                                            // redrawing then shows the locked variant instead of
                                            // applying the change.
                                            if (machine.isConfigLocked()) { redraw.run(); return; }
                                            boolean isRight = click.isRight;
                                            // Shift turns a click into a decrement, and the right
                                            // button picks the step of ten. For example, a fixed
                                            // bet of 25 becomes 15 after a shift-right click and
                                            // 26 after a plain left click.
                                            boolean isShift = click == ClickType.MOUSE_LEFT_SHIFT || click == ClickType.MOUSE_RIGHT_SHIFT;
                                            long delta;
                                            if (isShift && isRight) delta = -10L;
                                            else if (isShift) delta = -1L;
                                            else if (isRight) delta = 10L;
                                            else delta = 1L;
                                            // The new value is passed to setFixedBet as computed
                                            // here; this method applies no range limit of its own.
                                            machine.setFixedBet(machine.getFixedBet() + delta);
                                            redraw.run();
                                        }));
                            }

                            // Payline Tier
                            SlotMachineEngine.PaylineTier tier = machine.getPaylineTier();
                            if (locked) {
                                gui.setSlot(extra[1], new GuiElementBuilder(class_1802.field_8077)
                                        .setName(class_2561.method_43470("Lines: " + tier.displayName()).method_27692(class_124.field_1061))
                                        .addLoreLine(class_2561.method_43470("Locked - game in progress").method_27692(class_124.field_1079)));
                            } else {
                                gui.setSlot(extra[1], new GuiElementBuilder(class_1802.field_8251)
                                        .setName(class_2561.method_43470("Lines: " + tier.displayName()).method_27692(class_124.field_1075))
                                        .addLoreLine(class_2561.method_43470("Payline tier used by slot remotes").method_27692(class_124.field_1063))
                                        .addLoreLine(class_2561.method_43470("Click to cycle").method_27692(class_124.field_1080))
                                        .setCallback((idx, click, action, g) -> {
                                            if (machine.isConfigLocked()) { redraw.run(); return; }
                                            // Each click moves to the tier returned by next(), so
                                            // repeated clicks step through the tiers in that
                                            // order.
                                            machine.setPaylineTier(machine.getPaylineTier().next());
                                            redraw.run();
                                        }));
                            }
                        }
                    });
                    return class_1269.field_5812;
                }

                // Returns null when the machine cannot give this player an engine, which the
                // message below reports as the machine being in use.
                SlotMachineEngine engine = machine.getOrCreateEngine(serverPlayer.method_5667());
                if (engine == null) {
                    // The true flag sends the message to the action bar instead of the chat log.
                    serverPlayer.method_7353(class_2561.method_43470("This machine is currently in use.").method_27692(class_124.field_1061), true);
                    return class_1269.field_5812;
                }
                
                // Honor preferred casino UI mode
                if (!SlotNetworking.openPreferredUi(serverPlayer, machine, engine, machine.getMinBet(), machine.getMaxBet())) {
                    // Fallback: use SlotMachineGui
                    boolean hasDisplay = machine.hasDisplay();
                    // Runs only when openPreferredUi returns false, so a player always gets some
                    // interface once an engine has been obtained.
                    new SlotMachineGui(serverPlayer, engine, machine, machine.getMinBet(), machine.getMaxBet(), hasDisplay).open();
                }
                return class_1269.field_5812;
            }
            // Passing lets normal item use continue when the position has no slot machine entity,
            // for example if the entity is missing.
            return class_1269.field_5811;
        }
        return class_1269.field_5811;
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(world, pos, state, placer, stack);
        // Ownership is recorded only on the server and only when a server player placed the block;
        // any other kind of placement leaves the owner unset here.
        if (world.method_8608()) return;
        if (placer instanceof class_3222 sp) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof SlotMachineBlockEntity machine) {
                machine.setOwner(sp.method_5667());
                // The theme id is copied into the entity so that code working with the entity
                // alone, such as getTheme() in the config GUI, knows which theme applies.
                machine.setThemeId(themeId);
            }
        }
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each placed block gets a fresh entity; owner and theme are filled in afterwards by the
        // placement handler above.
        return new SlotMachineBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> @Nullable class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // No ticker is registered on the client, so serverTick only ever runs on the server.
        if (world.method_8608()) return null;
        return (lvl, pos, st, be) -> {
            if (be instanceof SlotMachineBlockEntity machine) {
                // The type check skips any other block entity that might be found at this
                // position.
                machine.serverTick();
            }
        };
    }

    @Override
    protected void method_9612(class_2680 state, class_1937 world, class_2338 pos, class_2248 neighborBlock,
                                   @Nullable class_9904 orientation, boolean movedByPiston) {
        if (world.method_8608()) return;
        // Reads the power at the moment of every neighbor update and passes it on even when it has
        // not changed, so detecting rising or falling edges is left to onRedstoneChange.
        boolean powered = world.method_49803(pos);
        class_2586 be = world.method_8321(pos);
        if (be instanceof SlotMachineBlockEntity machine) {
            machine.onRedstoneChange(powered);
        }
    }
}
