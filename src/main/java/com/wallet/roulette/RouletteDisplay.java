/*
 * Renders a roulette wheel as virtual display elements attached to the world, and animates them
 * each server tick from the state of a RouletteEngine. spawn builds the element holder and
 * attaches it. tick then dispatches on the engine phase, and each handler compares the current
 * phase with prevPhase to run one-off transition work: showing the ball when spinning begins,
 * snapping the wheel and showing the number when the result begins, and clearing highlights on the
 * return to idle. While spinning, wheel speed is derived from the engine's state timer, and the
 * engine's ball phase drives the ball's angle, radius, height and sounds. destroy detaches
 * everything, after which tick does nothing until spawn runs again.
 */
package com.wallet.roulette;

import com.wallet.common.CasinoSound;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.elements.BlockDisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8104;
import net.minecraft.class_811;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

// ─────────────────────────────────────────────────────────────────────────────
// RouletteDisplay — multi-element, synchronized European roulette wheel.
//
// Components:
//   • Wheel base disc (BlockDisplayElement, rotates with wheel)
//   • 37 pocket segments — red, black, or green (rotates with wheel)
//   • 8 decorative spoke blocks (rotates with wheel)
//   • Center turret (rotates with wheel)
//   • Ball (ItemDisplayElement, spins independently around wheel)
//   • Status label (TextDisplayElement, billboards to face player)
//   • Winning-number callout (TextDisplayElement, shown with highlight)
//
// Animation is tick()-driven, reads only from RouletteEngine, writes only to
// its own display elements.
// ─────────────────────────────────────────────────────────────────────────────
public class RouletteDisplay {

    // ── Geometry constants ────────────────────────────────────────────────────
    private static final float TWO_PI      = (float) (Math.PI * 2);
    /**
     * radialRotation subtracts a ring angle from this quarter turn to get the yaw that points an
     * element outward along that radius.
     */
    private static final float HALF_PI     = (float) (Math.PI / 2);
    /**
     * pocketAngle multiplies a wheel index from 0 to 36 by this arc, so index 36 sits one arc
     * short of a full turn.
     */
    private static final float POCKET_ARC  = 0.16981582f; // TWO_PI / 37

    // Y-height of wheel surface in block-local space
    private static final float WHEEL_Y     = 1.15f;

    // Radial distances from center (block-local units, 1 block = 1.0)
    private static final float RING_RADIUS = 0.32f;     // pocket ring
    /**
     * Spoke segments are centred at this radius, outside the pocket ring.
     */
    private static final float RIM_RADIUS  = 0.42f;     // outer rim / spokes
    /**
     * getBallRadius moves the ball from this radius down to BALL_POCKET_R + 0.04 while slowing,
     * then to BALL_POCKET_R while dropping.
     */
    private static final float BALL_OUTER_R  = 0.47f;   // ball radius while rolling free
    private static final float BALL_POCKET_R = 0.32f;   // ball radius when settled in pocket

    /**
     * Height of the status label, which sits on the block's vertical axis with no radial offset.
     */
    private static final float TEXT_Y      = 1.65f;     // floating text above wheel

    // Disc / pocket / ball sizes
    private static final float DISC_XZ     = 0.85f;
    /**
     * Scale factors passed to createBlock; the disc and turret are offset by minus half their
     * width so that they are centred on the block axis.
     */
    private static final float DISC_Y      = 0.02f;
    private static final float POCKET_W    = 0.035f;
    private static final float POCKET_H    = 0.040f;
    private static final float POCKET_D    = 0.085f;
    /**
     * Spokes are evenly spaced at multiples of TWO_PI / 8, a quarter turn for every two spokes.
     */
    private static final int   RIM_COUNT   = 8;
    private static final float RIM_W       = 0.34f;
    private static final float RIM_H       = 0.055f;
    private static final float RIM_D       = 0.025f;
    private static final float TURRET_XZ   = 0.09f;
    private static final float TURRET_H    = 0.10f;
    private static final float BALL_SCALE  = 0.07f;

    // Winning-number flash cycle
    private static final int   FLASH_CYCLE = 6; // ticks (~0.3 sec at 20 TPS)
    /**
     * Wheel elements are repositioned only when tickCounter is a multiple of this, and that same
     * value is used as their interpolation duration so the client fills the skipped tick.
     */
    private static final int   WHEEL_UPDATE_INTERVAL = 2; // update wheel every N ticks

    // Spin / Phase constants
    private static final int SPIN_TICKS    = 80;
    private static final float WHEEL_START_SPEED = 0.47f;  // wheel radians per tick at spin start
    /**
     * With the timer at 80, 0.47 - 0.005875 * 80 = 0, so the wheel stops exactly at SPIN_TICKS;
     * tickSpinning clamps any later timer value at zero.
     */
    private static final float WHEEL_DECEL = 0.005875f; // constant deceleration (WHEEL_START_SPEED / SPIN_TICKS)

    /**
     * Engine state-timer boundaries: approachFraction counts from FAST_END, dropFraction from
     * SLOW_END, and the bounce offsets measure ticks from SMOOTH_END.
     */
    private static final int FAST_END   = 18;
    private static final int SLOW_END   = 38;
    private static final int SMOOTH_END = 55;
    private static final int BOUNCE_END = 74;

    // ── Block states ──────────────────────────────────────────────────────────
    private static final class_2680 RED_POCKET   = class_2246.field_10314.method_9564();
    private static final class_2680 BLACK_POCKET = class_2246.field_10146.method_9564();
    private static final class_2680 GREEN_POCKET = class_2246.field_10028.method_9564();
    private static final class_2680 DISC_BLOCK   = class_2246.field_10075.method_9564();
    /**
     * Uses the same block state as DISC_BLOCK.
     */
    private static final class_2680 RIM_BLOCK    = class_2246.field_10075.method_9564();
    private static final class_2680 TURRET_BLOCK = class_2246.field_10205.method_9564();

    // ── Fields ────────────────────────────────────────────────────────────────
    private final RouletteEngine engine;
    /**
     * Anchors the chunk attachment, every sound, and the world coordinates of the result
     * particles.
     */
    private final class_2338 blockPos;
    /**
     * Read only through facingYawRad, which turns it into the yaw applied to every ring position.
     */
    private final class_2350 facing;
    /**
     * Null means not spawned; spawn returns early and tick does nothing when it is non-null and
     * null respectively.
     */
    private ElementHolder holder;
    private HolderAttachment attachment;

    // Elements
    private BlockDisplayElement disc;
    /**
     * Indexed by position around the wheel (the WHEEL_ORDER index), not by pocket number;
     * findWheelIndex converts a number to this index.
     */
    private final BlockDisplayElement[] pockets = new BlockDisplayElement[37];
    private final BlockDisplayElement[] rimSegments = new BlockDisplayElement[RIM_COUNT];
    private BlockDisplayElement turret;
    private ItemDisplayElement ball;
    private TextDisplayElement statusLabel;
    private TextDisplayElement winNumberLabel;

    // State tracking
    private RouletteEngine.Phase prevPhase = RouletteEngine.Phase.IDLE;
    /**
     * -1 means no pocket is highlighted; tickResult range-checks this before clearing it.
     */
    private int prevHighlightIdx = -1;
    /**
     * Advanced once per tick while spawned; the wheel refresh, glow flash, particles and spin
     * clicks are all scheduled by its remainders.
     */
    private int tickCounter = 0;
    /**
     * Flipped every FLASH_CYCLE ticks during RESULT, giving 6 ticks lit and 6 ticks dark.
     */
    private boolean glowOn = false;
    /**
     * Lets showBall and hideBall act only on a real change, so repeated calls send no extra
     * updates.
     */
    private boolean ballVisible = false;

    // Wheel / Ball rotation state
    private float wheelRotation = 0f;     // radians — current wheel rotation
    /**
     * Recomputed each spinning tick from the engine timer instead of being decremented, so it
     * cannot drift from the engine.
     */
    private float wheelSpeed    = 0f;     // radians/tick — current rotation speed
    /**
     * Same frame as pocketAngle(i) + wheelRotation, before yaw; this lets the drop phases steer
     * the ball straight at a pocket's current angle.
     */
    private float ballAngle     = 0f;     // radians — absolute ball angle
    /**
     * Applied by subtracting from ballAngle while the wheel adds its speed, so the ball runs
     * against the wheel.
     */
    private float ballSpeed     = 0f;     // radians/tick — current ball angular speed

    // Tracking for sound events
    private RouletteEngine.BallPhase prevBallPhase = null;

    /**
     * Only stores references; no elements exist until spawn is called.
     */
    public RouletteDisplay(RouletteEngine engine, class_2338 blockPos, class_2350 facing) {
        this.engine = engine;
        this.blockPos = blockPos;
        this.facing = facing;
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    public void spawn(class_3218 world) {
        // Makes spawn a no-op while already spawned; after destroy nulls the holder, a new set of
        // elements is built.
        if (holder != null) return;
        holder = new ElementHolder();
        // Computed once here for the initial layout; updateWheelPositions and the ball helpers
        // recompute it on each call.
        float yaw = facingYawRad();

        // ── Wheel base disc ───────────────────────────────────────────────────
        disc = createBlock(DISC_BLOCK, DISC_XZ, DISC_Y, DISC_XZ);
        // Centres the disc horizontally on the block axis at the wheel surface height.
        disc.setTranslation(new Vector3f(-DISC_XZ / 2f, WHEEL_Y, -DISC_XZ / 2f));
        holder.addElement(disc);

        // ── 37 pocket segments ────────────────────────────────────────────────
        for (int i = 0; i < 37; i++) {
            // i is the position around the wheel; the pocket number at that position chooses the
            // colour, so the colours follow the wheel order.
            int number = RouletteWheelColor.WHEEL_ORDER[i];
            class_2680 block = switch (RouletteWheelColor.of(number)) {
                case RED -> RED_POCKET;
                case BLACK -> BLACK_POCKET;
                case GREEN -> GREEN_POCKET;
            };

            BlockDisplayElement pocket = createBlock(block, POCKET_W, POCKET_H, POCKET_D);

            // Placed without wheelRotation; the first updateWheelPositions call moves the pockets
            // to match the current rotation.
            float angle = pocketAngle(i);
            pocket.setLeftRotation(radialRotation(angle, yaw));
            pocket.setTranslation(ringPosition(angle, RING_RADIUS, WHEEL_Y, yaw));

            pockets[i] = pocket;
            holder.addElement(pocket);
        }

        // ── 8 spoke/rim segments ──────────────────────────────────────────────
        for (int i = 0; i < RIM_COUNT; i++) {
            BlockDisplayElement rim = createBlock(RIM_BLOCK, RIM_W, RIM_H, RIM_D);
            // Spoke i sits at i eighths of a turn; for example, i = 2 gives a quarter turn (PI /
            // 2).
            float angle = i * TWO_PI / RIM_COUNT;
            rim.setLeftRotation(radialRotation(angle, yaw));
            rim.setTranslation(ringPosition(angle, RIM_RADIUS, WHEEL_Y, yaw));
            rimSegments[i] = rim;
            holder.addElement(rim);
        }

        // ── Center turret ─────────────────────────────────────────────────────
        turret = createBlock(TURRET_BLOCK, TURRET_XZ, TURRET_H, TURRET_XZ);
        turret.setTranslation(new Vector3f(-TURRET_XZ / 2f, WHEEL_Y, -TURRET_XZ / 2f));
        holder.addElement(turret);

        // ── Ball (spinning, item element) ────────────────────────────────────
        ball = new ItemDisplayElement();
        ball.setBillboardMode(class_8113.class_8114.field_42406);
        ball.setItemDisplayContext(class_811.field_4315);
        ball.setShadowRadius(0f);
        ball.setBrightness(class_8104.field_42264);
        ball.setItem(new class_1799(class_1802.field_8543));
        ball.setScale(new Vector3f(BALL_SCALE, BALL_SCALE, BALL_SCALE));
        // Move it off-screen until the spin starts
        ball.setTranslation(new Vector3f(0, -10, 0));
        ball.setInterpolationDuration(0); // We use 0 here and manually set it during updates
        holder.addElement(ball);
        // Kept false even though the element exists, so the first showBall on entering SPINNING
        // runs.
        ballVisible = false;

        // ── Status label (floats above wheel, billboards to player) ──────────
        statusLabel = new TextDisplayElement();
        statusLabel.setBillboardMode(class_8113.class_8114.field_42409);
        // ARGB value: black with alpha 0x80, a half-transparent backdrop.
        statusLabel.setBackground(0x80000000);
        statusLabel.setBrightness(class_8104.field_42264);
        statusLabel.setScale(new Vector3f(0.6f, 0.6f, 0.6f));
        statusLabel.setShadow(true);
        // Same idle prompt that tickIdle restores after a result.
        statusLabel.setText(class_2561.method_43470("⬤ Place Your Bets").method_27694(s -> s.method_36139(0x55FF55)));
        statusLabel.setTranslation(new Vector3f(0, TEXT_Y, 0));
        holder.addElement(statusLabel);

        // ── Winning-number callout (hidden until result) ─────────────────────
        winNumberLabel = new TextDisplayElement();
        winNumberLabel.setBillboardMode(class_8113.class_8114.field_42409);
        winNumberLabel.setBackground(0x00000000); // transparent bg
        winNumberLabel.setBrightness(class_8104.field_42264);
        winNumberLabel.setScale(new Vector3f(0.8f, 0.8f, 0.8f));
        winNumberLabel.setShadow(true);
        // Starts empty; showWinNumber fills it and hideWinNumber empties it again.
        winNumberLabel.setText(class_2561.method_43473());
        // Move off-screen until needed
        winNumberLabel.setTranslation(new Vector3f(0, -10, 0));
        holder.addElement(winNumberLabel);

        // Tick every element once before attaching the holder to the chunk.
        disc.tick();
        for (var p : pockets) p.tick();
        for (var r : rimSegments) r.tick();
        turret.tick();
        ball.tick();
        statusLabel.tick();
        winNumberLabel.tick();

        // holder is set before this point, so tick's null check passes from the next tick onward.
        attachment = ChunkAttachment.ofTicking(holder, world, blockPos.method_46558());
    }

    /**
     * Detaches from the chunk first, then destroys the holder; both are nulled, so a second call
     * does nothing and a later spawn rebuilds.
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
     * tickCounter is advanced before the phase handlers, so every remainder check in one tick sees
     * the same new value.
     */
    public void tick(class_3218 world) {
        if (holder == null) return;
        tickCounter++;

        RouletteEngine.Phase phase = engine.getPhase();

        switch (phase) {
            case IDLE -> tickIdle();
            case SPINNING -> tickSpinning(world);
            case RESULT -> tickResult(world);
        }

        // Saved only after the handler runs, so each handler sees the previous tick's phase and
        // can detect its own first tick.
        prevPhase = phase;
    }

    // ── Phase handlers ────────────────────────────────────────────────────────

    private void tickIdle() {
        // Reset runs only on the first IDLE tick after RESULT; remaining in IDLE sends nothing.
        if (prevPhase == RouletteEngine.Phase.RESULT) {
            clearAllGlow();
            hideBall();
            hideWinNumber();
            statusLabel.setText(class_2561.method_43470("⬤ Place Your Bets")
                    .method_27694(s -> s.method_36139(0x55FF55)));
            statusLabel.tick(); // push text update immediately
        }
    }

    private void tickSpinning(class_3218 world) {
        // Spin setup runs only on the tick the phase changes from IDLE: the ball is placed half a
        // turn from the wheel reference at speed 0.35 rad/tick, and prevBallPhase is cleared so
        // transition sounds compare against nothing.
        if (prevPhase == RouletteEngine.Phase.IDLE) {
            showBall();
            wheelSpeed = WHEEL_START_SPEED;
            ballAngle  = wheelRotation + (float) Math.PI;
            ballSpeed  = 0.35f;
            prevBallPhase = null;
        }

        // ── Rotation ────────────────────────────────────────────────────────
        int timer = engine.getStateTimer();
        // Example: at timer 40, speed is 0.47 - 0.005875 * 40 = 0.235 rad/tick; max keeps the
        // speed from going negative once the timer passes 80.
        wheelSpeed = Math.max(0f, WHEEL_START_SPEED - WHEEL_DECEL * timer);
        // Grows without wrapping across spins; only trig and shortestAngleDelta read it, and both
        // handle any size.
        wheelRotation += wheelSpeed;

        // Update visual wheel positions (throttled)
        if (tickCounter % WHEEL_UPDATE_INTERVAL == 0) {
            // Passes the interval as the interpolation duration, so each 2-tick jump is smoothed
            // over 2 ticks.
            updateWheelPositions(WHEEL_UPDATE_INTERVAL);
        }

        // ── Dynamic Ball Physics ────────────────────────────────────────────
        RouletteEngine.BallPhase ballPhase = engine.getBallPhase();
        // Must run before the radius and height lookups so the position uses this tick's angle.
        updateBallPhysics(ballPhase);
        
        float radius = getBallRadius(ballPhase);
        float yOffset = getBallYOffset(ballPhase);
        // Height is the wheel surface plus the phase-dependent lift.
        setBallPosition(ballAngle, radius, WHEEL_Y + yOffset);

        // ── Sound effects ───────────────────────────────────────────────────
        tickBallSounds(world, ballPhase);
        // Saved after the sounds so the drop and settle sounds fire only on the first tick of
        // their phase.
        prevBallPhase = ballPhase;

        // Spinning status
        statusLabel.setText(class_2561.method_43470("🎲 Spinning...")
                .method_27694(s -> s.method_36139(0xFFFF55)));
        statusLabel.tick();
    }

    private void tickResult(class_3218 world) {
        // Index lookup comes first because the pocket, particles and ball all need the wheel
        // position, not the number.
        int winNumber = engine.getHighlightedNumber();
        int winIdx    = findWheelIndex(winNumber);

        // Snap wheel to final position once RESULT begins
        if (prevPhase == RouletteEngine.Phase.SPINNING) {
            // Runs only on the first RESULT tick; after that, wheelRotation no longer changes, so
            // this snap fixes the final layout with a 3-tick glide.
            updateWheelPositions(3);
            // Placed from the same frozen wheelRotation, so the label stays over the winning
            // pocket.
            showWinNumber(winNumber);
            // Winning chime
            CasinoSound.playNear(world, blockPos, 7.0,
                    class_3417.field_14627, class_3419.field_15245, 0.6f, 1.2f);
        }

        // Ball stays locked to the winning pocket
        float ballR = BALL_POCKET_R;
        float ballY = WHEEL_Y + 0.01f;
        // wheelRotation is frozen during RESULT, so this angle is the same every tick and keeps
        // the ball in the pocket.
        float bx = pocketAngle(winIdx) + wheelRotation;
        setBallPosition(bx, ballR, ballY);

        // ── Pulsing highlight on winning pocket ──────────────────────────────
        // Toggle glow every FLASH_CYCLE ticks.
        if (tickCounter % FLASH_CYCLE == 0) {
            // Only the flag flips here; the glow state is re-sent to the pocket every tick below.
            glowOn = !glowOn;
        }

        pockets[winIdx].setGlowing(glowOn);
        // Glow colour follows the pocket colour, as given by glowColor.
        pockets[winIdx].setGlowColorOverride(glowColor(winNumber));
        pockets[winIdx].tick();

        // Clear previous highlight if it moved (shouldn't happen, but safety)
        if (prevHighlightIdx != winIdx && prevHighlightIdx >= 0 && prevHighlightIdx < 37) {
            pockets[prevHighlightIdx].setGlowing(false);
            pockets[prevHighlightIdx].tick();
        }
        // Recorded so that clearAllGlow and the check above know which pocket is lit.
        prevHighlightIdx = winIdx;

        // ── Status label ──────────────────────────────────────────────────────
        RouletteWheelColor color = RouletteWheelColor.of(winNumber);
        // Black numbers use gray here, while showWinNumber uses white for the callout.
        int textColor = switch (color) {
            case RED -> 0xFF5555;
            case BLACK -> 0xAAAAAA;
            case GREEN -> 0x55FF55;
        };
        // Text is a bullet, the number, and the colour's displayName in upper case, in bold.
        statusLabel.setText(class_2561.method_43470("● " + winNumber + " " + color.displayName().toUpperCase())
                .method_27694(s -> s.method_36139(textColor).method_10982(true)));
        statusLabel.tick();

        // ── Periodic particles ───────────────────────────────────────────────
        if (tickCounter % 8 == 0) {
            // Emitted every 8 ticks; world x and z add 0.5 to the block corner to reach its
            // centre, then add the yawed ring offset, while y adds the wheel height directly.
            float yaw = facingYawRad();
            float wAngle = pocketAngle(winIdx) + wheelRotation;
            Vector3f pos = ringPosition(wAngle, RING_RADIUS, WHEEL_Y, yaw);
            double px = blockPos.method_10263() + 0.5 + pos.x;
            double py = blockPos.method_10264() + pos.y;
            double pz = blockPos.method_10260() + 0.5 + pos.z;
            world.method_65096(class_2398.field_11207, px, py, pz, 3, 0.05, 0.08, 0.05, 0.02);
        }
    }

    /**
     * Rebuilds every rotating element from wheelRotation; duration is how many ticks the client
     * interpolates toward the new transform, starting immediately.
     */
    private void updateWheelPositions(int duration) {
        float yaw = facingYawRad();

        // Disc rotation (center — the corner offset is rotated too, so the disc spins about its center)
        Quaternionf discRot = new Quaternionf().rotateY(-wheelRotation);
        disc.setLeftRotation(discRot);
        disc.setTranslation(new Vector3f(-DISC_XZ / 2f, 0f, -DISC_XZ / 2f).rotate(discRot).add(0f, WHEEL_Y, 0f));
        disc.setInterpolationDuration(duration);
        disc.setStartInterpolation(0);
        disc.tick();

        // Pockets orbit around center
        for (int i = 0; i < 37; i++) {
            // Each pocket's base angle plus the shared wheelRotation makes the whole ring orbit as
            // one piece.
            float angle = pocketAngle(i) + wheelRotation;
            pockets[i].setLeftRotation(radialRotation(angle, yaw));
            pockets[i].setTranslation(ringPosition(angle, RING_RADIUS, WHEEL_Y, yaw));
            pockets[i].setInterpolationDuration(duration);
            pockets[i].setStartInterpolation(0);
            pockets[i].tick();
        }

        // Spoke segments orbit around center
        for (int i = 0; i < RIM_COUNT; i++) {
            float angle = i * TWO_PI / RIM_COUNT + wheelRotation;
            rimSegments[i].setLeftRotation(radialRotation(angle, yaw));
            rimSegments[i].setTranslation(ringPosition(angle, RIM_RADIUS, WHEEL_Y, yaw));
            rimSegments[i].setInterpolationDuration(duration);
            rimSegments[i].setStartInterpolation(0);
            rimSegments[i].tick();
        }

        // Turret rotation
        Quaternionf turretRot = new Quaternionf().rotateY(-wheelRotation);
        turret.setLeftRotation(turretRot);
        // Same corner-offset rotation as the disc, so the turret spins about its own centre.
        turret.setTranslation(new Vector3f(-TURRET_XZ / 2f, 0f, -TURRET_XZ / 2f).rotate(turretRot).add(0f, WHEEL_Y, 0f));
        turret.setInterpolationDuration(duration);
        turret.setStartInterpolation(0);
        turret.tick();
    }

    /**
     * A null ball phase leaves the angle unchanged.
     */
    private void updateBallPhysics(RouletteEngine.BallPhase ballPhase) {
        if (ballPhase == null) return;
        switch (ballPhase) {
            case FAST_SPIN -> {
                // Decays 0.3% per tick with a floor of 0.20; from 0.35 over 18 ticks it falls only
                // to about 0.33.
                ballSpeed = Math.max(ballSpeed * 0.997f, 0.20f);
                ballAngle -= ballSpeed;
            }
            case SLOWING -> {
                // Decays 3% per tick with a floor of 0.05; for example, 0.33 over 20 ticks falls
                // to about 0.18.
                ballSpeed = Math.max(ballSpeed * 0.970f, 0.05f);
                ballAngle -= ballSpeed;
            }
            case DROPPING -> {
                int winIdx = findWheelIndex(engine.getHighlightedNumber());
                // The target moves with the wheel, so the ball chases a moving pocket and closes
                // 15% of the shortest gap each tick; a 1.0 rad gap shrinks to 0.85.
                float targetWorldAngle = pocketAngle(winIdx) + wheelRotation;
                float diff = shortestAngleDelta(ballAngle, targetWorldAngle);
                ballAngle += diff * 0.15f;
            }
            case BOUNCING -> {
                int winIdx = findWheelIndex(engine.getHighlightedNumber());
                float targetWorldAngle = pocketAngle(winIdx) + wheelRotation;
                float diff = shortestAngleDelta(ballAngle, targetWorldAngle);
                // Closes 25% of the gap per tick, faster than during the drop.
                ballAngle += diff * 0.25f; // Settle into place
                // Decaying angular wobble while bouncing in the pocket
                int bt = engine.getStateTimer() - SMOOTH_END;
                double decay = Math.exp(-0.18 * bt);
                ballAngle += (float) (0.03 * decay * Math.sin(0.8168141126632691 * bt));
            }
            case SETTLED -> {
                int winIdx = findWheelIndex(engine.getHighlightedNumber());
                // Locks exactly onto the pocket with no easing, so any leftover wobble disappears.
                ballAngle = pocketAngle(winIdx) + wheelRotation;
            }
        }
    }

    /**
     * Example: during SLOWING at timer 28, approachFraction is 0.5, giving lerp(0.47, 0.36, 0.5) =
     * 0.415.
     */
    private float getBallRadius(RouletteEngine.BallPhase ballPhase) {
        if (ballPhase == null) return BALL_OUTER_R;
        return switch (ballPhase) {
            case FAST_SPIN -> BALL_OUTER_R;
            case SLOWING -> lerp(BALL_OUTER_R, BALL_POCKET_R + 0.04f, approachFraction());
            case DROPPING -> lerp(BALL_POCKET_R + 0.04f, BALL_POCKET_R, dropFraction());
            case BOUNCING -> BALL_POCKET_R + bouncyRadialOffset();
            case SETTLED -> BALL_POCKET_R;
        };
    }

    /**
     * Lift above the wheel surface, falling from 0.04 to 0.005 in step with the radius changes.
     */
    private float getBallYOffset(RouletteEngine.BallPhase ballPhase) {
        if (ballPhase == null) return 0.04f;
        return switch (ballPhase) {
            case FAST_SPIN -> 0.04f;
            case SLOWING -> lerp(0.04f, 0.02f, approachFraction());
            case DROPPING -> lerp(0.02f, 0.005f, dropFraction());
            case BOUNCING -> 0.005f + bouncyYOffset();
            case SETTLED -> 0.005f;
        };
    }

    /**
     * A null ball phase plays nothing.
     */
    private void tickBallSounds(class_3218 world, RouletteEngine.BallPhase ballPhase) {
        if (ballPhase == null) return;

        // Periodic tick sound during fast and slowing spin
        if (ballPhase == RouletteEngine.BallPhase.FAST_SPIN || ballPhase == RouletteEngine.BallPhase.SLOWING) {
            // Clicks every 3 ticks in fast spin and every 5 while slowing, quieter and
            // higher-pitched while fast.
            int interval = ballPhase == RouletteEngine.BallPhase.FAST_SPIN ? 3 : 5;
            if (tickCounter % interval == 0) {
                float pitch = ballPhase == RouletteEngine.BallPhase.FAST_SPIN ? 1.8f : 1.4f;
                float volume = ballPhase == RouletteEngine.BallPhase.FAST_SPIN ? 0.15f : 0.2f;
                CasinoSound.playNear(world, blockPos, 7.0,
                        class_3417.field_15100, class_3419.field_15245, volume, pitch);
            }
        }

        // Drop thud transition sound
        if (ballPhase == RouletteEngine.BallPhase.DROPPING && prevBallPhase == RouletteEngine.BallPhase.SLOWING) {
            // Fires only on the SLOWING to DROPPING tick, because prevBallPhase is updated after
            // this call.
            CasinoSound.playNear(world, blockPos, 7.0,
                    class_3417.field_15100, class_3419.field_15245, 0.35f, 0.6f);
        }

        // Periodic click sound during bouncing phase
        if (ballPhase == RouletteEngine.BallPhase.BOUNCING && tickCounter % 6 == 0) {
            // Soft click every 6 ticks for as long as the ball bounces.
            CasinoSound.playNear(world, blockPos, 7.0,
                    class_3417.field_15100, class_3419.field_15245, 0.12f, 1.2f);
        }

        // Settle click sound
        if (ballPhase == RouletteEngine.BallPhase.SETTLED && prevBallPhase == RouletteEngine.BallPhase.BOUNCING) {
            // Fires once, on the first SETTLED tick after BOUNCING.
            CasinoSound.playNear(world, blockPos, 7.0,
                    class_3417.field_15100, class_3419.field_15245, 0.25f, 1.5f);
        }
    }

    // ── Element factory ───────────────────────────────────────────────────────

    private static BlockDisplayElement createBlock(class_2680 state, float sx, float sy, float sz) {
        // Shared setup for every wheel block; scale sets size from the block's corner, which is
        // why the callers offset translations to centre elements.
        BlockDisplayElement el = new BlockDisplayElement();
        el.setBlockState(state);
        el.setBillboardMode(class_8113.class_8114.field_42406);
        el.setShadowRadius(0f);
        el.setBrightness(class_8104.field_42264);
        el.setScale(new Vector3f(sx, sy, sz));
        el.setInterpolationDuration(0); // We use manual interpolation
        return el;
    }

    // ── Geometry ──────────────────────────────────────────────────────────────
    // BlockDisplayElement translations are in block-local space (unit scale = 1 block).
    // Yaw rotates the entire wheel+ball system to match the block's facing direction.

    /**
     * Position on the ring at {@code angle} from center, radius {@code r},
     * at height {@code y}, rotated by {@code yawRad} to match the block's facing.
     */
    private static Vector3f ringPosition(float angle, float r, float y, float yawRad) {
        // Point on a circle of radius r in wheel-local space, then rotated about Y by the yaw.
        // Example: angle 0, r 0.32, yaw PI/2 gives local (0.32, 0), which becomes x 0 and z 0.32.
        float localX = r * (float) Math.cos(angle);
        float localZ = r * (float) Math.sin(angle);
        float sin = (float) Math.sin(yawRad);
        float cos = (float) Math.cos(yawRad);
        return new Vector3f(
                localX * cos - localZ * sin,
                y,
                localX * sin + localZ * cos
        );
    }

    /**
     * Rotation aligning a display element to point along the radial direction
     * at {@code angle}, plus the global {@code yawRad} for facing alignment.
     */
    private static Quaternionf radialRotation(float angle, float yawRad) {
        // Example: angle 0 and yaw 0 give a Y rotation of PI/2; yaw is subtracted here while
        // ringPosition adds it, so they stay consistent.
        float wheelRot = HALF_PI - angle;
        return new Quaternionf().rotateY(wheelRot - yawRad);
    }

    /**
     * Angle of pocket {@code wheelIndex} from center (local direction, no yaw).
     */
    private static float pocketAngle(int wheelIndex) {
        // Example: index 10 gives 10 * 0.1698 ≈ 1.698 rad.
        return wheelIndex * POCKET_ARC;
    }

    /**
     * Index of a wheel number in WHEEL_ORDER (European layout).
     */
    private static int findWheelIndex(int number) {
        // Result indexes pockets directly, so the number is expected to be 0 to 36.
        return RouletteWheelColor.wheelIndexOf(number);
    }

    /**
     * Sets the ball translation to match the given angle and radius,
     * then pushes a tick so the position update is sent immediately.
     */
    private void setBallPosition(float angle, float radius, float y) {
        // Two-tick interpolation with an update every tick lets the client blend each step
        // smoothly.
        float yaw = facingYawRad();
        Vector3f pos = ringPosition(angle, radius, y, yaw);
        ball.setTranslation(pos);
        ball.setInterpolationDuration(2);
        ball.setStartInterpolation(0);
        ball.tick();
    }

    /**
     * Restores the scale only; the position comes from the next setBallPosition in the same tick.
     */
    private void showBall() {
        if (!ballVisible) {
            ballVisible = true;
            ball.setScale(new Vector3f(BALL_SCALE, BALL_SCALE, BALL_SCALE));
            ball.tick();
        }
    }

    private void hideBall() {
        if (ballVisible) {
            ballVisible = false;
            // Move off-screen
            ball.setTranslation(new Vector3f(0, -10, 0));
            ball.setInterpolationDuration(0);
            ball.tick();
        }
    }

    // ── Winning-number display ────────────────────────────────────────────────

    private void showWinNumber(int number) {
        // Number-only callout in bold; black pockets use white here.
        RouletteWheelColor color = RouletteWheelColor.of(number);
        int textColor = switch (color) {
            case RED -> 0xFF5555;
            case BLACK -> 0xFFFFFF;
            case GREEN -> 0x55FF55;
        };
        winNumberLabel.setText(class_2561.method_43470(String.valueOf(number))
                .method_27694(s -> s.method_36139(textColor).method_10982(true)));

        // Position the label above the winning pocket
        float yaw = facingYawRad();
        int winIdx = findWheelIndex(number);
        float angle = pocketAngle(winIdx) + wheelRotation;
        // 0.18 above the wheel surface, directly over the winning pocket at the current rotation.
        Vector3f pos = ringPosition(angle, RING_RADIUS, WHEEL_Y + 0.18f, yaw);
        winNumberLabel.setTranslation(pos);
        winNumberLabel.setInterpolationDuration(0);
        winNumberLabel.tick();
    }

    private void hideWinNumber() {
        // Emptied and parked at -10 Y, matching its state right after spawn.
        winNumberLabel.setText(class_2561.method_43473());
        winNumberLabel.setTranslation(new Vector3f(0, -10, 0));
        winNumberLabel.setInterpolationDuration(0);
        winNumberLabel.tick();
    }

    // ── Glow management ──────────────────────────────────────────────────────

    private void clearAllGlow() {
        // The null check allows a call before every slot has been filled.
        for (int i = 0; i < 37; i++) {
            if (pockets[i] != null) {
                pockets[i].setGlowing(false);
                pockets[i].tick();
            }
        }
        // Resets the sentinel and the flash flag so the next result starts with its first flip
        // turning the glow on.
        prevHighlightIdx = -1;
        glowOn = false;
    }

    /**
     * Same colours as the RESULT status text.
     */
    private static int glowColor(int number) {
        return switch (RouletteWheelColor.of(number)) {
            case RED -> 0xFF5555;   // light red
            case BLACK -> 0xAAAAAA; // gray
            case GREEN -> 0x55FF55; // light green
        };
    }

    // ── Block facing → yaw (radians) ─────────────────────────────────────────

    private float facingYawRad() {
        // Four horizontal facings map to quarter turns; any other value falls back to zero yaw.
        double degrees = switch (facing) {
            case field_11035 -> 0.0;
            case field_11039 -> 90.0;
            case field_11043 -> 180.0;
            case field_11034 -> 270.0;
            default -> 0.0;
        };
        return (float) Math.toRadians(degrees);
    }

    private static float shortestAngleDelta(float from, float to) {
        // Java % keeps the sign of the dividend, so diff lies in (-2π, 2π) before being folded
        // into [-π, π]. Example: from 0.1 to 6.2, 6.1 exceeds π and becomes about -0.183.
        float diff = (to - from) % TWO_PI;
        if (diff > Math.PI) diff -= TWO_PI;
        if (diff < -Math.PI) diff += TWO_PI;
        return diff;
    }

    private static float lerp(float a, float b, float t) {
        // t is clamped, so out-of-range fractions hold the ends.
        return a + (b - a) * Math.max(0f, Math.min(1f, t));
    }

    private float approachFraction() {
        // 0 before timer 18, 1 from 38 onward; timer 28 gives 0.5.
        return Math.max(0f, Math.min(1f, (engine.getStateTimer() - FAST_END) / 20f));
    }

    private float dropFraction() {
        // Spans timers 38 to 55 (SLOW_END to SMOOTH_END); timer 46.5 would give 0.5.
        return Math.max(0f, Math.min(1f, (engine.getStateTimer() - SLOW_END) / 17f));
    }

    private float bouncyRadialOffset() {
        int bt = engine.getStateTimer() - SMOOTH_END;
        double decay = Math.exp(-0.18 * bt);
        // At bt = 0 this is +0.04, putting the ball at 0.36; the swing then shrinks by exp(-0.18 *
        // bt).
        return (float) (0.04 * decay * Math.cos(0.7539822578430175 * bt));
    }

    private float bouncyYOffset() {
        int bt = engine.getStateTimer() - SMOOTH_END;
        double decay = Math.exp(-0.22 * bt);
        // abs keeps the lift non-negative, so the ball only hops above its 0.005 rest height and
        // starts at zero lift when bt = 0.
        return (float) (0.015 * decay * Math.abs(Math.sin(0.942477822303772 * bt)));
    }
}
