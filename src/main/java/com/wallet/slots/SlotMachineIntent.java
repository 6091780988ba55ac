/*
 * An immutable request that names one slot machine action for a session and a machine position.
 * The factories set betAmount to 0 for every action except SPIN, which carries the caller's bet.
 */
package com.wallet.slots;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2338;

public record SlotMachineIntent(
        Action action,
        UUID sessionId,
        class_2338 machinePos,
        long betAmount
) {

    public enum Action {
        SPIN,
        BET_UP,
        BET_DOWN,
        CYCLE_PAYLINES,
        CLOSE
    }

    /**
     * Runs before the fields are assigned. A null action, session id or position throws
     * NullPointerException with the component name as its message. betAmount has no check.
     */
    public SlotMachineIntent {
        Objects.requireNonNull(action, "action");
        Objects.requireNonNull(sessionId, "sessionId");
        Objects.requireNonNull(machinePos, "machinePos");
    }

    /**
     * The only factory whose bet comes from the caller.
     */
    public static SlotMachineIntent spin(UUID sessionId, class_2338 machinePos, long betAmount) {
        return new SlotMachineIntent(Action.SPIN, sessionId, machinePos, betAmount);
    }

    public static SlotMachineIntent betUp(UUID sessionId, class_2338 machinePos) {
        return new SlotMachineIntent(Action.BET_UP, sessionId, machinePos, 0L);
    }

    public static SlotMachineIntent betDown(UUID sessionId, class_2338 machinePos) {
        return new SlotMachineIntent(Action.BET_DOWN, sessionId, machinePos, 0L);
    }

    public static SlotMachineIntent cyclePaylines(UUID sessionId, class_2338 machinePos) {
        return new SlotMachineIntent(Action.CYCLE_PAYLINES, sessionId, machinePos, 0L);
    }

    public static SlotMachineIntent close(UUID sessionId, class_2338 machinePos) {
        return new SlotMachineIntent(Action.CLOSE, sessionId, machinePos, 0L);
    }
}
