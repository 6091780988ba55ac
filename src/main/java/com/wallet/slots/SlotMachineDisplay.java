/*
 * Draws a three-by-three grid of reel symbols and two text labels in front of a slot machine
 * block, using display elements in an ElementHolder that is attached to the chunk. spawn must run
 * first: tick does nothing while no holder exists, and destroy clears the holder so spawn can
 * build it again. Each tick reads the engine's phase, runs the handler for that phase, then plays
 * sounds, then stores the phase so the next tick can spot transitions. The engine owns the reel
 * offsets, stops and results. This class only mirrors them, keeping the last seen offset and
 * stopped flag for each reel so it reacts once per change.
 */
package com.wallet.slots;

import com.wallet.common.CasinoSound;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_8104;
import net.minecraft.class_811;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SlotMachineDisplay {

    /**
     * Layout values, measured from the holder's anchor. BASE_Y is the height of the middle row,
     * rows step by ROW_SPACING, columns by COL_SPACING, and the whole grid sits FORWARD_OFFSET
     * along the facing direction.
     */
    private static final float BASE_Y = 1.25f;
    private static final float ROW_SPACING = 0.35f;
    private static final float COL_SPACING = 0.40f;
    private static final float SYMBOL_SCALE = 0.30f;
    private static final float FORWARD_OFFSET = 0.55f;
    private static final float TEXT_Y_OFFSET = 1.95f;

    /**
     * SLOW_INTERP caps a slide's length in ticks. FLASH_CYCLE is the number of ticks between glow
     * toggles, so one full on-off blink takes 16 ticks.
     */
    private static final int SLOW_INTERP = 6;
    private static final int FLASH_CYCLE = 8;

    private final SlotMachineEngine engine;
    private final SlotMachineTheme theme;
    private final class_2338 blockPos;
    private final class_2350 facing;

    private ElementHolder holder;
    private HolderAttachment attachment;

    /**
     * Indexed [reel][row], with row 0 at the top: computePosition puts row 0 at 1.25 + 0.35 = 1.6
     * and row 2 at 0.9.
     */
    private final ItemDisplayElement[][] reelElements = new ItemDisplayElement[3][3];
    private final int[] displayedOffset = new int[3];
    /**
     * Last engine cycle offset applied to each reel; a different value from the engine starts a
     * new slide.
     */
    private final int[] prevCycleOffset = new int[3];

    private TextDisplayElement statusLabel;
    private TextDisplayElement resultLabel;

    private SlotMachineEngine.Phase prevPhase = SlotMachineEngine.Phase.IDLE;
    /**
     * Set once a reel's stop has been handled. tickSpinning only reads it, and tickSounds sets it
     * later in the same tick, so a newly stopped reel is snapped and chimes exactly once.
     */
    private final boolean[] prevReelStopped = new boolean[3];
    private int tickCounter;
    private boolean glowOn;

    public SlotMachineDisplay(SlotMachineEngine engine, class_2338 blockPos, class_2350 facing) {
        this.engine = engine;
        this.theme = engine.getTheme();
        this.blockPos = blockPos;
        this.facing = facing;
    }

    /**
     * A second call while a holder exists does nothing. Every element is built and ticked once
     * before the holder is attached to the chunk.
     */
    public void spawn(class_3218 level) {
        if (holder != null) return;

        holder = new ElementHolder();
        float yawRad = facingYawRad();

        for (int reel = 0; reel < 3; reel++) {
            ReelStrip strip = theme.strip(reel);
            for (int row = 0; row < 3; row++) {
                ItemDisplayElement element = new ItemDisplayElement();
                element.setBillboardMode(class_8113.class_8114.field_42406);
                element.setItemDisplayContext(class_811.field_4315);
                element.setShadowRadius(0f);
                element.setBrightness(class_8104.field_42264);

                // Turns each symbol by the facing yaw so it lines up with the rotated grid.
                element.setLeftRotation(new Quaternionf().rotateY(yawRad));
                element.setScale(new Vector3f(SYMBOL_SCALE, SYMBOL_SCALE, SYMBOL_SCALE));

                // Fixed starting symbols: for example, reel 2, row 0 reads strip index 2*5 - 1 =
                // 9.
                int baseIdx = reel * 5 + (row - 1);
                element.setItem(new class_1799(strip.at(baseIdx).item()));

                element.setTranslation(computePosition(reel, row));
                // Zero interpolation makes this first placement appear at once instead of sliding.
                element.setInterpolationDuration(0);

                reelElements[reel][row] = element;
                holder.addElement(element);
            }
            displayedOffset[reel] = 0;
            prevCycleOffset[reel] = 0;
        }

        statusLabel = createTextDisplay(
                new Vector3f(0, TEXT_Y_OFFSET, 0),
                class_2561.method_43470(SlotMachinePresentation.idleStatusText(engine))
                        .method_27692(theme.accentColor()),
                yawRad
        );
        holder.addElement(statusLabel);

        // Starts empty at height 0.62, below the lowest reel row at 0.9.
        resultLabel = createTextDisplay(
                new Vector3f(0, 0.62f, 0),
                class_2561.method_43473(),
                yawRad
        );
        holder.addElement(resultLabel);

        for (int reel = 0; reel < 3; reel++) {
            for (int row = 0; row < 3; row++) {
                reelElements[reel][row].tick();
            }
        }
        statusLabel.tick();
        resultLabel.tick();

        attachment = ChunkAttachment.ofTicking(holder, level, blockPos.method_46558().method_1031(0, 0, 0));
    }

    /**
     * Removes the attachment before the holder. Nulling both stops tick and lets spawn rebuild.
     */
    public void destroy() {
        if (attachment != null) {
            attachment.destroy();
            attachment = null;
        }
        if (holder != null) {
            holder.destroy();
            holder = null;
        }
    }

    /**
     * The order matters. The phase handler must run before tickSounds, which sets prevReelStopped,
     * and prevPhase is updated last so tickIdle and tickSounds compare against the previous tick's
     * phase.
     */
    public void tick(class_3218 level) {
        if (holder == null) return;
        tickCounter++;

        SlotMachineEngine.Phase phase = engine.getPhase();

        switch (phase) {
            case SPINNING -> tickSpinning(level);
            case RESULT -> tickResult(level);
            case IDLE -> tickIdle();
        }

        tickSounds(level, phase);
        prevPhase = phase;
    }

    private void tickSpinning(class_3218 level) {
        for (int reel = 0; reel < 3; reel++) {
            ReelStrip strip = theme.strip(reel);
            // A stopped reel whose stop hasn't been handled snaps to its final symbols. A moving
            // reel slides only when the engine's offset has changed since the last tick.
            if (engine.isReelStopped(reel)) {
                if (!prevReelStopped[reel]) {
                    snapToFinal(reel, strip);
                }
            } else {
                int engineOffset = engine.getCycleOffset(reel);
                if (engineOffset != prevCycleOffset[reel]) {
                    int interval = engine.getCurrentCycleInterval(reel);
                    // Keeps the slide no longer than the engine's step interval, so a slide ends
                    // before the next one starts. Interval 10 gives 6, interval 2 gives 2, and
                    // interval 0 is raised to 1.
                    int interpTicks = Math.max(1, Math.min(interval, SLOW_INTERP));
                    advanceReel(reel, engineOffset, strip, interpTicks);
                    prevCycleOffset[reel] = engineOffset;
                }
            }
        }

        statusLabel.setText(class_2561.method_43470(SlotMachinePresentation.spinningStatusText(engine))
                .method_27692(class_124.field_1054));
        statusLabel.tick();
        // The result label is cleared on every spinning tick.
        resultLabel.setText(class_2561.method_43473());
        resultLabel.tick();
    }

    private void tickResult(class_3218 level) {
        // Snaps any reel not yet marked stopped and marks it, so all three show final symbols.
        // tickSounds then sees those reels as handled and plays no stop sound for them.
        for (int reel = 0; reel < 3; reel++) {
            if (!prevReelStopped[reel]) {
                snapToFinal(reel, theme.strip(reel));
                prevReelStopped[reel] = true;
            }
        }

        SlotMachineEngine.SpinResult result = engine.getLastResult();
        if (result == null) return;

        // Every outcome except LOSS counts as a win.
        boolean isWin = result.outcome() != SlotMachineEngine.SpinResult.Outcome.LOSS;

        if (isWin && result.primaryLine() != null) {
            // tickCounter counts ticks since spawn, not since the result, so the first toggle can
            // come sooner than 8 ticks.
            if (tickCounter % FLASH_CYCLE == 0) {
                glowOn = !glowOn;
            }
            SlotMachineEngine.Payline line = result.primaryLine();
            // The payline gives the winning row for each reel. Only those cells glow, in the theme
            // colour, and the other cells get an override of 0.
            int[] winRow = new int[]{line.r0, line.r1, line.r2};

            for (int reel = 0; reel < 3; reel++) {
                for (int row = 0; row < 3; row++) {
                    boolean isWinner = row == winRow[reel];
                    reelElements[reel][row].setGlowing(isWinner && glowOn);
                    reelElements[reel][row].setGlowColorOverride(
                            isWinner ? themeGlowColor() : 0
                    );
                    reelElements[reel][row].tick();
                }
            }
        }

        statusLabel.setText(class_2561.method_43470(SlotMachinePresentation.compactResultText(engine, result))
                .method_27692(class_124.field_1080));
        statusLabel.tick();
        SlotMachinePresentation.ResultSummary summary = SlotMachinePresentation.resultSummary(engine, result);
        resultLabel.setText(class_2561.method_43470(summary.headline()).method_27692(summary.color()));
        resultLabel.tick();

        // While a win is shown, particles are emitted every 4th tick.
        if (isWin && tickCounter % 4 == 0) {
            spawnWinParticles(level, result.outcome());
        }
    }

    /**
     * Acts only on the first idle tick after RESULT. It clears the glow, the per-reel tracking and
     * both labels so the next spin starts fresh.
     */
    private void tickIdle() {
        if (prevPhase != SlotMachineEngine.Phase.RESULT) return;

        for (int reel = 0; reel < 3; reel++) {
            for (int row = 0; row < 3; row++) {
                reelElements[reel][row].setGlowing(false);
                reelElements[reel][row].tick();
            }
            prevReelStopped[reel] = false;
            prevCycleOffset[reel] = 0;
            displayedOffset[reel] = 0;
        }

        resultLabel.setText(class_2561.method_43473());
        resultLabel.tick();

        statusLabel.setText(class_2561.method_43470(SlotMachinePresentation.idleStatusText(engine))
                .method_27692(theme.accentColor()));
        statusLabel.tick();
        glowOn = false;
    }

    /**
     * Rows show the strip at engineOffset + row - 1; offset 7 shows 6, 7 and 8 from top to bottom.
     * Each element is ticked twice: once placed one row higher with no interpolation, then moved
     * to its own row with interpTicks, so it visibly slides down.
     */
    private void advanceReel(int reel, int engineOffset, ReelStrip strip, int interpTicks) {
        displayedOffset[reel] = engineOffset;

        for (int row = 0; row < 3; row++) {
            SlotSymbol symbol = strip.at(engineOffset + (row - 1));
            ItemDisplayElement element = reelElements[reel][row];

            // Place the element one row up with no interpolation so the
            // slide starts from there.
            Vector3f fromPos = computePosition(reel, row - 1);
            element.setTranslation(fromPos);
            element.setItem(new class_1799(symbol.item()));
            element.setInterpolationDuration(0);
            element.tick();

            // Then slide it down into its own row over interpTicks.
            Vector3f toPos = computePosition(reel, row);
            element.setTranslation(toPos);
            element.setInterpolationDuration(interpTicks);
            element.setStartInterpolation(0);
            element.tick();
        }
    }

    private void snapToFinal(int reel, ReelStrip strip) {
        int stopPos = engine.getStopPosition(reel);
        // A negative stop position means the engine has no stop yet, so the elements are left as
        // they are.
        if (stopPos < 0) return;
        for (int row = 0; row < 3; row++) {
            // Uses the same row - 1 mapping as advanceReel, so the middle row shows the symbol at
            // stopPos.
            SlotSymbol symbol = strip.at(stopPos + (row - 1));
            ItemDisplayElement element = reelElements[reel][row];
            element.setItem(new class_1799(symbol.item()));
            element.setTranslation(computePosition(reel, row));
            element.setInterpolationDuration(3);
            // startInterp=0 + interpolationDuration=3 lets the client
            // smoothly lerp the symbol into its stopped position.
            element.setStartInterpolation(0);
            element.tick();
        }
    }

    /**
     * Rotates the local offset (column, forward) around the vertical axis by the facing yaw. At
     * yaw 0, reel 2 lands at x = 0.4, z = 0.55. At 90 degrees (sin 1, cos about 0) it lands at x =
     * -0.55, z = 0.4.
     */
    private Vector3f computePosition(int reel, int row) {
        float col = (reel - 1) * COL_SPACING;
        float y = BASE_Y + (1 - row) * ROW_SPACING;
        float fwd = FORWARD_OFFSET;
        float yaw = facingYawRad();
        float sin = (float) Math.sin(yaw);
        float cos = (float) Math.cos(yaw);
        float x = col * cos - fwd * sin;
        float z = col * sin + fwd * cos;
        return new Vector3f(x, y, z);
    }

    private float facingYawRad() {
        // Maps the four listed facing constants to multiples of 90 degrees; any other value falls
        // back to 0.
        double deg = switch (facing) {
            case field_11035 -> 0;
            case field_11039 -> 90;
            case field_11043 -> 180;
            case field_11034 -> 270;
            default -> 0;
        };
        return (float) Math.toRadians(deg);
    }

    private TextDisplayElement createTextDisplay(Vector3f baseOffset, class_2561 text, float yawRad) {
        TextDisplayElement element = new TextDisplayElement();
        element.setBillboardMode(class_8113.class_8114.field_42409);
        element.setBackground(0x80000000);
        element.setBrightness(class_8104.field_42264);
        element.setScale(new Vector3f(0.5f, 0.5f, 0.5f));
        element.setShadow(true);
        element.setText(text);

        // Pushes the label forward by the same rotated FORWARD_OFFSET as the reels. baseOffset is
        // added without rotation, and callers pass only a y value.
        float sin = (float) Math.sin(yawRad);
        float cos = (float) Math.cos(yawRad);
        float x = -FORWARD_OFFSET * sin;
        float z = FORWARD_OFFSET * cos;

        element.setTranslation(new Vector3f(x + baseOffset.x, baseOffset.y, z + baseOffset.z));
        return element;
    }

    private void tickSounds(class_3218 level, SlotMachineEngine.Phase phase) {
        // During SPINNING or RESULT, plays the reel-stop sound once for each reel that has just
        // stopped, then marks that reel.
        if (phase == SlotMachineEngine.Phase.SPINNING || phase == SlotMachineEngine.Phase.RESULT) {
            for (int i = 0; i < 3; i++) {
                if (engine.isReelStopped(i) && !prevReelStopped[i]) {
                    CasinoSound.playNear(level, blockPos, 6.0, theme.reelStopSound(),
                            class_3419.field_15245, 0.8f, 1.0f);
                    prevReelStopped[i] = true;
                }
            }
        }

        // The win sound plays only on the tick where SPINNING turns into RESULT. A jackpot plays
        // at volume 1.0, and other wins play the small-win sound at 0.7.
        if (prevPhase == SlotMachineEngine.Phase.SPINNING && phase == SlotMachineEngine.Phase.RESULT) {
            SlotMachineEngine.SpinResult result = engine.getLastResult();
            if (result != null && result.outcome() != SlotMachineEngine.SpinResult.Outcome.LOSS) {
                boolean isJackpot = result.outcome() == SlotMachineEngine.SpinResult.Outcome.JACKPOT;
                CasinoSound.playNear(level, blockPos, 6.0,
                        isJackpot ? theme.jackpotSound() : theme.smallWinSound(),
                        class_3419.field_15245, isJackpot ? 1.0f : 0.7f, 1.0f);
            }
        }
    }

    private void spawnWinParticles(class_3218 level, SlotMachineEngine.SpinResult.Outcome outcome) {
        // Horizontally centred on the block, at the middle-row height.
        double x = blockPos.method_10263() + 0.5;
        double y = blockPos.method_10264() + BASE_Y;
        double z = blockPos.method_10260() + 0.5;

        switch (outcome) {
            // A jackpot emits two particle kinds, the second 0.5 higher. Big wins, small wins and
            // loot wins emit one kind each, and any other outcome emits nothing.
            case JACKPOT -> {
                level.method_65096(class_2398.field_11220, x, y, z, 15, 0.5, 0.5, 0.5, 0.2);
                level.method_65096(class_2398.field_11207, x, y + 0.5, z, 5, 0.3, 0.3, 0.3, 0.05);
            }
            case BIG_WIN -> level.method_65096(class_2398.field_11211, x, y, z, 8, 0.4, 0.3, 0.4, 0.1);
            case SMALL_WIN, LOOT_WIN -> level.method_65096(class_2398.field_11215, x, y, z, 5, 0.3, 0.2, 0.3, 0.1);
            default -> {}
        }
    }

    private int themeGlowColor() {
        // Picks an RGB glow colour for the theme's accent; accents not listed get the default.
        return switch (theme.accentColor()) {
            case field_1061 -> 0xFF5555;
            case field_1076 -> 0xFF55FF;
            case field_1060 -> 0x55FF55;
            case field_1075 -> 0x55FFFF;
            case field_1064 -> 0xAA00AA;
            case field_1065 -> 0xFFAA00;
            default -> 0xFFFFFF;
        };
    }
}
