/*
 * Holds four immutable float axis values, foreAft, lateral, yaw and vertical, with value equality.
 * Each value has a get and a read accessor that return the same field. The static copy keeps the
 * current value for each set mask bit, and the instance copy builds a new object.
 */
package com.talralor.minifollow.ui.follow.control;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class FollowManualControlInput {

    public static final int stabilityParams = 0;

    public final float foreAft;
    public final float lateral;
    public final float yaw;
    public final float vertical;

    public FollowManualControlInput(float foreAft, float lateral, float yaw, float vertical) {
        this.foreAft = foreAft;
        this.lateral = lateral;
        this.yaw = yaw;
        this.vertical = vertical;
    }

    public final float getForeAft() {
        return foreAft;
    }

    public final float getLateral() {
        return lateral;
    }

    public final float getYaw() {
        return yaw;
    }

    public final float getVertical() {
        return vertical;
    }

    public final float readForeAft() {
        return foreAft;
    }

    public final float readLateral() {
        return lateral;
    }

    public final float readVertical() {
        return vertical;
    }

    public final float readYaw() {
        return yaw;
    }

    /**
     * Mask bits 1, 2, 4 and 8 follow parameter order from foreAft to vertical, and each set bit
     * keeps the current value; unused is not read. Mask 14 replaces only foreAft.
     */
    public static FollowManualControlInput copy(FollowManualControlInput input, float foreAft, float lateral, float yaw, float vertical, int mask, Object unused) {
        return input.copy((mask & 1) != 0 ? input.foreAft : foreAft, (mask & 2) != 0 ? input.lateral : lateral, (mask & 4) != 0 ? input.yaw : yaw, (mask & 8) != 0 ? input.vertical : vertical);
    }

    @Override
    @NotNull
    public String toString() {
        return "FollowManualControlInput(foreAft=" + this.foreAft + ", lateral=" + this.lateral + ", yaw=" + this.yaw + ", vertical=" + this.vertical + ")";
    }

    @Override
    public int hashCode() {
        // Folds the four values in field order with multiplier 31, consistent with equals.
        return (((((Float.hashCode(this.foreAft) * 31) + Float.hashCode(this.lateral)) * 31) + Float.hashCode(this.yaw)) * 31) + Float.hashCode(this.vertical);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FollowManualControlInput)) {
            return false;
        }
        FollowManualControlInput followManualControlInput = (FollowManualControlInput) other;
        // Float.compare makes NaN equal to itself and separates 0.0f from -0.0f, so an input
        // holding -0.0f is not equal to one holding 0.0f.
        return Float.compare(this.foreAft, followManualControlInput.foreAft) == 0 && Float.compare(this.lateral, followManualControlInput.lateral) == 0 && Float.compare(this.yaw, followManualControlInput.yaw) == 0 && Float.compare(this.vertical, followManualControlInput.vertical) == 0;
    }

    @NotNull
    public final FollowManualControlInput copy(float foreAft, float lateral, float yaw, float vertical) {
        return new FollowManualControlInput(foreAft, lateral, yaw, vertical);
    }
}
