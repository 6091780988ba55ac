/*
 * Builds the text and colored result summaries a slot machine shows, reading mode, theme, payline
 * tier and costs from a SlotMachineEngine. Nearly every method branches on whether the reward mode
 * uses a value stake. Stake modes show dollar amounts for bet, cost, payout and net, while other
 * modes show item counts and item names. resultSummary turns a SpinResult into a headline, a color
 * and detail lines, and compactResultText turns it into one line; both share the private
 * formatting helpers lower down. The class holds no state and all its methods are static.
 */
package com.wallet.slots;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

public final class SlotMachinePresentation {
    private SlotMachinePresentation() {
    }

    public static String modeLabel(SlotMachineEngine engine) {
        return engine.getRewardMode().displayName() + " Mode";
    }

    public static String idleStatusText(SlotMachineEngine engine) {
        return engine.getTheme().displayName() + " | " + modeLabel(engine);
    }

    /**
     * In stake modes the total comes from totalSpinCost(baseBet), so the line reads like "Bet: $10
     * x <tier name> = $<total> per spin". Other modes ignore baseBet and show the item cost
     * instead.
     */
    public static String configuredSpinText(SlotMachineEngine engine, long baseBet) {
        if (engine.getRewardMode().usesValueStake()) {
            String betText = formatAmount(engine, baseBet);
            String totalText = formatAmount(engine, engine.totalSpinCost(baseBet));
            return "Bet: " + betText + " x " + engine.getPaylineTier().displayName() + " = " + totalText + " per spin";
        }
        return "Loot Mode: " + engine.getPaylineTier().displayName() + " = " + itemCostText(engine) + " per spin";
    }

    public static String costLabelText(SlotMachineEngine engine, long baseBet) {
        if (engine.getRewardMode().usesValueStake()) {
            return "Cost: " + formatAmount(engine, engine.totalSpinCost(baseBet));
        }
        return "Cost: " + itemCostText(engine);
    }

    /**
     * Falls back to plain "Spinning..." when a stake mode has no positive current bet, or when
     * LOOT has a zero item cost. A mode that neither uses a stake nor is LOOT also lands here.
     */
    public static String spinningStatusText(SlotMachineEngine engine) {
        if (engine.getRewardMode().usesValueStake() && engine.getCurrentBet() > 0) {
            return "Spinning | " + costLabelText(engine, engine.getCurrentBet());
        }
        if (engine.getRewardMode() == SlotRewardMode.LOOT && engine.totalItemCost() > 0) {
            return "Spinning | " + itemCostText(engine);
        }
        return "Spinning...";
    }

    /**
     * A null result gives "No result." with no details. Stake modes list returned, cost and net,
     * then one line per winning payline. Otherwise the lines are winning loot lines, and only when
     * there are none are the raw item reward stacks listed one per line. The details list is
     * copied into an unmodifiable list.
     */
    public static ResultSummary resultSummary(SlotMachineEngine engine, @Nullable SlotMachineEngine.SpinResult result) {
        if (result == null) {
            return new ResultSummary("No result.", class_124.field_1080, List.of());
        }

        List<String> details = new ArrayList<>();
        if (engine.getRewardMode().usesValueStake()) {
            details.add("Returned: " + formatAmount(engine, result.grossPayout()));
            details.add("Spin Cost: " + formatAmount(engine, result.spinCost()));
            details.add("Net: " + formatNet(engine, result.netDelta()));
            for (SlotMachineEngine.SpinResult.LineResult line : result.winningLines()) {
                details.add(formatWinningLine(engine, line));
            }
        } else {
            for (SlotMachineEngine.SpinResult.LineResult line : result.winningLines()) {
                details.add(formatWinningLootLine(line));
            }
            if (details.isEmpty()) {
                details.addAll(rewardLines(result.itemRewards()));
            }
        }
        return new ResultSummary(resultHeadline(result), resultColor(result), List.copyOf(details));
    }

    /**
     * Requires a non-null result, since result is read without a check. The suffix counts lines
     * beyond the first and pluralizes from three: 2 lines add " | +1 more line", 3 lines add " |
     * +2 more lines", and 0 or 1 add nothing.
     */
    public static String compactResultText(SlotMachineEngine engine, SlotMachineEngine.SpinResult result) {
        if (engine.getRewardMode().usesValueStake()) {
            StringBuilder builder = new StringBuilder()
                    .append("Returned ").append(formatAmount(engine, result.grossPayout()))
                    .append(" | Cost ").append(formatAmount(engine, result.spinCost()))
                    .append(" | Net ").append(formatNet(engine, result.netDelta()));
            if (result.winningLineCount() > 1) {
                builder.append(" | +").append(result.winningLineCount() - 1).append(" more line");
                if (result.winningLineCount() > 2) {
                    builder.append('s');
                }
            }
            return builder.toString();
        }
        if (result.winningLineCount() > 1) {
            return rewardSummary(result.itemRewards()) + " | +" + (result.winningLineCount() - 1) + " more line" + (result.winningLineCount() > 2 ? "s" : "");
        }
        return rewardSummary(result.itemRewards());
    }

    public static String paylineLabel(SlotMachineEngine.Payline payline) {
        // This switch expression has no default, so the compiler requires every Payline constant
        // to have a case. Adding a constant without a label here stops compilation.
        return switch (payline) {
            case CENTER -> "Center Row";
            case TOP -> "Top Row";
            case BOTTOM -> "Bottom Row";
            case DIAG_DOWN -> "Diag Down";
            case DIAG_UP -> "Diag Up";
        };
    }

    public static String formatAmount(SlotMachineEngine engine, long amount) {
        return formatAmount(engine.getRewardMode(), engine.getCurrencyId(), amount);
    }

    public static String formatAmount(SlotRewardMode rewardMode, String currencyId, long amount) {
        return formatAmount(rewardMode, currencyId, amount, null);
    }

    /**
     * The text depends only on rewardMode and amount. Non-stake modes print the bare number, and
     * stake modes prefix "$", so 250 becomes "$250". A negative amount would read "$-5", which is
     * why formatNet passes magnitudes.
     */
    public static String formatAmount(SlotRewardMode rewardMode, String currencyId, long amount, @Nullable Object ignoredCurrency) {
        if (!rewardMode.usesValueStake()) {
            return Long.toString(amount);
        }
        return "$" + amount;
    }

    /**
     * Produces text such as "3x <item name>", using the theme's spin cost item or the word "items"
     * when the theme has none.
     */
    public static String itemCostText(SlotMachineEngine engine) {
        return engine.totalItemCost() + "x " + itemName(engine);
    }

    private static String itemName(SlotMachineEngine engine) {
        if (engine.getTheme().spinCostItem() == null) {
            return "items";
        }
        // Builds a class_1799 from the item only to read its method_7964 text.
        return new class_1799(engine.getTheme().spinCostItem()).method_7964().getString();
    }

    /**
     * Empty gives "items", one stack gives its label, and two are joined by ", ". Three or more
     * show the first label plus a count of the rest, so 4 stacks read "<first> +3 more".
     */
    private static String rewardSummary(List<class_1799> rewards) {
        if (rewards.isEmpty()) {
            return "items";
        }
        if (rewards.size() == 1) {
            return stackLabel(rewards.get(0));
        }
        if (rewards.size() == 2) {
            return stackLabel(rewards.get(0)) + ", " + stackLabel(rewards.get(1));
        }
        return stackLabel(rewards.get(0)) + " +" + (rewards.size() - 1) + " more";
    }

    private static List<String> rewardLines(List<class_1799> rewards) {
        List<String> lines = new ArrayList<>();
        for (class_1799 reward : rewards) {
            lines.add(stackLabel(reward));
        }
        return List.copyOf(lines);
    }

    /**
     * Writes the method_7947 value, then "x ", then the stack's method_7964 text.
     */
    private static String stackLabel(class_1799 stack) {
        return stack.method_7947() + "x " + stack.method_7964().getString();
    }

    /**
     * Order sets priority. LOSS and JACKPOT are checked before the line count, so a jackpot on
     * several lines still reads "Jackpot!". Other multi-line wins show "N Winning Lines" ahead of
     * Big Win or Loot Win, and any remaining single-line outcome reads "1 Winning Line".
     */
    private static String resultHeadline(SlotMachineEngine.SpinResult result) {
        if (result.outcome() == SlotMachineEngine.SpinResult.Outcome.LOSS) {
            return "No Match";
        }
        if (result.outcome() == SlotMachineEngine.SpinResult.Outcome.JACKPOT) {
            return "Jackpot!";
        }
        if (result.winningLineCount() > 1) {
            return result.winningLineCount() + " Winning Lines";
        }
        if (result.outcome() == SlotMachineEngine.SpinResult.Outcome.BIG_WIN) {
            return "Big Win";
        }
        if (result.outcome() == SlotMachineEngine.SpinResult.Outcome.LOOT_WIN) {
            return "Loot Win";
        }
        return "1 Winning Line";
    }

    private static class_124 resultColor(SlotMachineEngine.SpinResult result) {
        // Covers all five outcomes with no default, mapping each to a fixed class_124 value that
        // becomes the summary color.
        return switch (result.outcome()) {
            case LOSS -> class_124.field_1063;
            case SMALL_WIN -> class_124.field_1054;
            case BIG_WIN -> class_124.field_1065;
            case JACKPOT -> class_124.field_1076;
            case LOOT_WIN -> class_124.field_1075;
        };
    }

    /**
     * The sign is written here and only the magnitude goes to formatAmount. In a stake mode -40
     * becomes "-$40", 15 becomes "+$15" and 0 becomes "Even".
     */
    private static String formatNet(SlotMachineEngine engine, long netDelta) {
        if (netDelta == 0L) {
            return "Even";
        }
        if (netDelta > 0L) {
            return "+" + formatAmount(engine, netDelta);
        }
        return "-" + formatAmount(engine, Math.abs(netDelta));
    }

    private static String formatWinningLine(SlotMachineEngine engine, SlotMachineEngine.SpinResult.LineResult line) {
        // Gives text such as "Center Row: 3x <symbol> = $50".
        return paylineLabel(line.payline()) + ": " + line.matchCount() + "x " + symbolLabel(line.matchedSymbol()) + " = " + formatAmount(engine, line.payout());
    }

    private static String formatWinningLootLine(SlotMachineEngine.SpinResult.LineResult line) {
        // Loot lines show the line's item rewards after "->" instead of a payout.
        String rewardText = line.itemRewards().isEmpty() ? "items" : rewardSummary(line.itemRewards());
        return paylineLabel(line.payline()) + ": " + line.matchCount() + "x " + symbolLabel(line.matchedSymbol()) + " -> " + rewardText;
    }

    private static String symbolLabel(@Nullable SlotSymbol symbol) {
        // A null matched symbol is shown as "???".
        return symbol != null ? symbol.displayName() : "???";
    }

    /**
     * The headline, the class_124 color and the detail lines from resultSummary, whose details
     * list arrives already unmodifiable.
     */
    public record ResultSummary(String headline, class_124 color, List<String> details) {
    }
}
