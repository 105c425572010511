/*
 * Declares two stateless event types under one interface, UiReady and UserInteracted, each
 * exposing a shared INSTANCE. Neither has fields, so equals returns true for any object of the
 * same class and hashCode is a fixed constant. A separately created instance therefore still
 * matches INSTANCE, and toString gives the bare class name.
 */
package com.talralor.minifollow.ui;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UiEvent {

    @StabilityInferred(parameters = 1)
    final class UiReady implements UiEvent {
        public static final int stabilityParams = 0;
        @NotNull public static final UiReady INSTANCE = new UiReady();

        /**
         * Any object of the same class is equal, since there are no fields to compare.
         */
        @Override public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof UiReady)) {
                return false;
            }
            return true;
        }

        @Override public int hashCode() { return 654596164; }

        @Override @NotNull public String toString() { return "UiReady"; }
    }

    @StabilityInferred(parameters = 1)
    final class UserInteracted implements UiEvent {
        public static final int stabilityParams = 0;
        @NotNull public static final UserInteracted INSTANCE = new UserInteracted();

        /**
         * Same rule as UiReady: class membership alone decides equality.
         */
        @Override public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof UserInteracted)) {
                return false;
            }
            return true;
        }

        @Override public int hashCode() { return -1578465013; }

        @Override @NotNull public String toString() { return "UserInteracted"; }
    }
}
