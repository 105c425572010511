/*
 * Bundles six float settings as one immutable value, plus halfScreenSweepDeg, which the
 * constructor derives from screenSweepDeg. The six inputs are stored as given. Equality, hashing
 * and toString cover only the six inputs. Both copy methods end in the constructor, so the half
 * sweep always follows the sweep of the new object.
 */
package com.talralor.minifollow.ui.follow.control;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GimbalFollowConfig {

    public final float pitchMinDeg;
    public final float pitchMaxDeg;
    public final float screenSweepDeg;
    public final float pitchLimitMarginDeg;
    public final float commandLimitDegPerSec;
    public final float derivativeFilterTauSec;
    /**
     * Always screenSweepDeg / 2, so a sweep of 41 gives 20.5; it is kept out of equals and
     * hashCode because it follows from screenSweepDeg.
     */
    public final float halfScreenSweepDeg;

    public GimbalFollowConfig(float pitchMinDeg,
                              float pitchMaxDeg,
                              float screenSweepDeg,
                              float pitchLimitMarginDeg,
                              float commandLimitDegPerSec,
                              float derivativeFilterTauSec) {
        // The constructor enforces no ordering or range between the values, for example between
        // pitchMinDeg and pitchMaxDeg.
        this.pitchMinDeg = pitchMinDeg;
        this.pitchMaxDeg = pitchMaxDeg;
        this.screenSweepDeg = screenSweepDeg;
        this.pitchLimitMarginDeg = pitchLimitMarginDeg;
        this.commandLimitDegPerSec = commandLimitDegPerSec;
        this.derivativeFilterTauSec = derivativeFilterTauSec;
        // Computed once here, so a changed sweep is reflected only through a new object built by
        // this constructor.
        this.halfScreenSweepDeg = screenSweepDeg / 2.0f;
    }

    /**
     * Each get method has a read twin returning the same field.
     */
    public final float getPitchMinDeg() {
        return pitchMinDeg;
    }

    public final float getPitchMaxDeg() {
        return pitchMaxDeg;
    }

    public final float getScreenSweepDeg() {
        return screenSweepDeg;
    }

    public final float getPitchLimitMarginDeg() {
        return pitchLimitMarginDeg;
    }

    public final float getCommandLimitDegPerSec() {
        return commandLimitDegPerSec;
    }

    public final float getDerivativeFilterTauSec() {
        return derivativeFilterTauSec;
    }

    public final float readCommandLimitDegPerSec() {
        return commandLimitDegPerSec;
    }

    public final float readDerivativeFilterTauSec() {
        return derivativeFilterTauSec;
    }

    /**
     * Returns the value derived at construction; it has no get form.
     */
    public final float readHalfScreenSweepDeg() {
        return this.halfScreenSweepDeg;
    }

    public final float readPitchLimitMarginDeg() {
        return pitchLimitMarginDeg;
    }

    public final float readPitchMaxDeg() {
        return pitchMaxDeg;
    }

    public final float readPitchMinDeg() {
        return pitchMinDeg;
    }

    public final float readScreenSweepDeg() {
        return screenSweepDeg;
    }

    /**
     * Default-argument bridge: each set mask bit keeps the current value. Bits 1 to 32 follow
     * parameter order, from pitchMinDeg to derivativeFilterTauSec, and unused is not read. Mask 59
     * replaces only screenSweepDeg.
     */
    public static GimbalFollowConfig copy$default(GimbalFollowConfig config, float pitchMinDeg, float pitchMaxDeg, float screenSweepDeg, float pitchLimitMarginDeg, float commandLimitDegPerSec, float derivativeFilterTauSec, int mask, Object unused) {
        // Each bit is tested on its own, so the order of these checks does not matter; mask 0 uses
        // all six arguments, and mask 63 reproduces this config as a new object.
        if ((mask & 1) != 0) {
            pitchMinDeg = config.pitchMinDeg;
        }
        if ((mask & 2) != 0) {
            pitchMaxDeg = config.pitchMaxDeg;
        }
        if ((mask & 4) != 0) {
            screenSweepDeg = config.screenSweepDeg;
        }
        if ((mask & 8) != 0) {
            pitchLimitMarginDeg = config.pitchLimitMarginDeg;
        }
        if ((mask & 16) != 0) {
            commandLimitDegPerSec = config.commandLimitDegPerSec;
        }
        if ((mask & 32) != 0) {
            derivativeFilterTauSec = config.derivativeFilterTauSec;
        }
        // Routed through the instance copy so halfScreenSweepDeg is recomputed from whichever
        // sweep was chosen.
        return config.copy(pitchMinDeg, pitchMaxDeg, screenSweepDeg, pitchLimitMarginDeg, commandLimitDegPerSec, derivativeFilterTauSec);
    }

    @Override
    @NotNull
    public String toString() {
        return "GimbalFollowConfig(pitchMinDeg=" + this.pitchMinDeg + ", pitchMaxDeg=" + this.pitchMaxDeg + ", screenSweepDeg=" + this.screenSweepDeg + ", pitchLimitMarginDeg=" + this.pitchLimitMarginDeg + ", commandLimitDegPerSec=" + this.commandLimitDegPerSec + ", derivativeFilterTauSec=" + this.derivativeFilterTauSec + ")";
    }

    @Override
    public int hashCode() {
        // Folds the six inputs in declaration order with multiplier 31; the derived half sweep
        // adds nothing because it follows from the sweep.
        return (((((((((Float.hashCode(this.pitchMinDeg) * 31) + Float.hashCode(this.pitchMaxDeg)) * 31) + Float.hashCode(this.screenSweepDeg)) * 31) + Float.hashCode(this.pitchLimitMarginDeg)) * 31) + Float.hashCode(this.commandLimitDegPerSec)) * 31) + Float.hashCode(this.derivativeFilterTauSec);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GimbalFollowConfig)) {
            return false;
        }
        GimbalFollowConfig gimbalFollowConfig = (GimbalFollowConfig) other;
        // Float.compare makes NaN equal to NaN and separates 0.0f from -0.0f, so configs differing
        // only in a zero's sign are unequal.
        return Float.compare(this.pitchMinDeg, gimbalFollowConfig.pitchMinDeg) == 0 && Float.compare(this.pitchMaxDeg, gimbalFollowConfig.pitchMaxDeg) == 0 && Float.compare(this.screenSweepDeg, gimbalFollowConfig.screenSweepDeg) == 0 && Float.compare(this.pitchLimitMarginDeg, gimbalFollowConfig.pitchLimitMarginDeg) == 0 && Float.compare(this.commandLimitDegPerSec, gimbalFollowConfig.commandLimitDegPerSec) == 0 && Float.compare(this.derivativeFilterTauSec, gimbalFollowConfig.derivativeFilterTauSec) == 0;
    }

    @NotNull
    public final GimbalFollowConfig copy(float pitchMinDeg, float pitchMaxDeg, float screenSweepDeg, float pitchLimitMarginDeg, float commandLimitDegPerSec, float derivativeFilterTauSec) {
        // Going through the constructor keeps halfScreenSweepDeg tied to the new sweep.
        return new GimbalFollowConfig(
                pitchMinDeg,
                pitchMaxDeg,
                screenSweepDeg,
                pitchLimitMarginDeg,
                commandLimitDegPerSec,
                derivativeFilterTauSec
        );
    }
}
