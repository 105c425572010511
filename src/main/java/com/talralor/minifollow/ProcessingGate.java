package com.talralor.minifollow;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Single-slot gate: at most one holder at a time.
 */
@StabilityInferred(parameters = 0)
public final class ProcessingGate {
    /**
     * Static, so every ProcessingGate instance shares this one slot.
     */
    @NotNull
    public static final AtomicBoolean busy = new AtomicBoolean(false);

    @NotNull
    public static final ProcessingGate instance = new ProcessingGate();

    /**
     * Returns true if the slot has been acquired, false if it's busy.
     */
    public static boolean tryAcquire() {
        // compareAndSet lets only one of several racing callers switch false to true and win.
        return busy.compareAndSet(false, true);
    }

    /**
     * Releases the slot.
     */
    public static void release() {
        // Clears the slot unconditionally; call it only after a successful tryAcquire.
        busy.set(false);
    }

    /**
     * Checks if the gate is busy.
     */
    public static boolean isBusy() {
        return busy.get();
    }

    public static final int LIMIT = 8;
}
