/*
 * Turns a spin result and an optional settlement error into a headline, a class_124 color and
 * detail lines. It also formats amounts according to the engine's reward mode. resultSummary
 * relies on formatAmount, which in wallet mode looks up the currency through the wallet service
 * and falls back to the raw currency id.
 */
package com.wallet.roulette;

import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.command.PlayerCommands;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;

import org.jetbrains.annotations.Nullable;

/**
 * Presentation summaries for player-facing roulette text.
 */
public final class RoulettePresentation {
    private RoulettePresentation() {
    }

    public record ResultSummary(String headline, class_124 color, List<String> details) {
    }

    /**
     * A null or blank settlement error counts as no error. A non-blank one always becomes the last
     * detail line, with or without a result. With a result, the stake line comes first, then
     * either payout and winning-bet count or a no-win line.
     */
    public static ResultSummary resultSummary(
            RouletteEngine engine,
            @Nullable RouletteSpinResult result,
            @Nullable String settlementError
    ) {
        if (result == null) {
            List<String> details = settlementError == null || settlementError.isBlank()
                    ? List.of()
                    : List.of("Settlement issue: " + settlementError);
            return new ResultSummary("Result unavailable.", class_124.field_1080, details);
        }

        String landed = result.winningNumber() + " " + result.winningColor().displayName();
        List<String> details = new ArrayList<>();
        details.add("Stake: " + formatAmount(engine, result.totalStake()));

        ResultSummary summary;
        if (result.isWin()) {
            details.add("Payout: " + formatAmount(engine, result.totalPayout()));
            details.add("Winning bets: " + result.winningBets().size());
            summary = new ResultSummary("Win on " + landed + ".", class_124.field_1065, List.copyOf(details));
        } else {
            details.add("No winning bets.");
            summary = new ResultSummary("Ball landed on " + landed + ".", class_124.field_1061, List.copyOf(details));
        }

        if (settlementError == null || settlementError.isBlank()) {
            return summary;
        }

        List<String> withError = new ArrayList<>(summary.details());
        withError.add("Settlement issue: " + settlementError);
        return new ResultSummary(summary.headline(), summary.color(), List.copyOf(withError));
    }

    /**
     * Reward modes that do not use the wallet format the amount themselves and receive null as the
     * second argument. In wallet mode a currency that cannot be resolved falls back to the amount
     * and raw id, so 250 with id coins gives "250 coins".
     */
    public static String formatAmount(RouletteEngine engine, long amount) {
        if (!engine.getRewardMode().usesWallet()) {
            return engine.getRewardMode().formatAmount(amount, null);
        }
        Currency currency = resolveCurrency(engine.getCurrencyId());
        return currency != null ? PlayerCommands.formatBalance(amount, currency) : amount + " " + engine.getCurrencyId();
    }

    @Nullable
    private static Currency resolveCurrency(String currencyId) {
        // Any exception from the lookup is swallowed and reported as null, so formatting falls
        // back instead of failing.
        try {
            return WalletMod.getService().getCurrency(currencyId);
        } catch (Exception ignored) {
            return null;
        }
    }
}
