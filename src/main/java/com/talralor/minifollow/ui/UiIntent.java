/*
 * Declares two stateless intent types, UiReady and UserInteracted, each with a shared INSTANCE;
 * equals checks only the class and hashCode is a fixed constant. They share simple names with the
 * UiEvent types but are separate classes, so UiIntent.UiReady never equals UiEvent.UiReady, even
 * though both print as just UiReady.
 */
package com.talralor.minifollow.ui;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UiIntent {

    @StabilityInferred(parameters = 1)
    final class UiReady implements UiIntent {
        public static final int stabilityParams = 0;
        @NotNull public static final UiReady INSTANCE = new UiReady();

        /**
         * With no fields, a class match alone makes two objects equal.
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

        @Override public int hashCode() { return -1058797409; }

        @Override @NotNull public String toString() { return "UiReady"; }
    }

    @StabilityInferred(parameters = 1)
    final class UserInteracted implements UiIntent {
        public static final int stabilityParams = 0;
        @NotNull public static final UserInteracted INSTANCE = new UserInteracted();

        @Override public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof UserInteracted)) {
                return false;
            }
            return true;
        }

        /**
         * The fixed value keeps hashing consistent with equals across instances.
         */
        @Override public int hashCode() { return -1156592560; }

        @Override @NotNull public String toString() { return "UserInteracted"; }
    }
}
