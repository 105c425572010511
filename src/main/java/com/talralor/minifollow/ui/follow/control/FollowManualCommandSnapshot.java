/*
 * Captures one immutable reading of manual command state for four axes, with a float value and an
 * active flag each for fore-aft, lateral, yaw and vertical. The constructor derives moving flags
 * for three axes and an anyActive flag once, so they always match the eight stored inputs; yaw
 * gets no moving flag. Equality, hashing and toString use only the eight inputs. The copy methods
 * rebuild through the constructor, so the derived flags are recomputed for the new values.
 */
package com.talralor.minifollow.ui.follow.control;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class FollowManualCommandSnapshot {

    public static final int stabilityParams = 0;

    public final float foreAftVs;
    public final float lateralVs;
    public final float yawVs;
    public final float verticalVs;
    public final boolean foreAftActive;
    public final boolean lateralActive;
    public final boolean yawActive;
    public final boolean verticalActive;
    /**
     * Derived in the constructor and left out of equals, hashCode and toString.
     */
    public final boolean foreAftMoving;
    public final boolean lateralMoving;
    public final boolean verticalMoving;
    /**
     * True when any of the four active flags is set; the float values do not count.
     */
    public final boolean anyActive;

    public FollowManualCommandSnapshot(float foreAftVs,
                                       float lateralVs,
                                       float yawVs,
                                       float verticalVs,
                                       boolean foreAftActive,
                                       boolean lateralActive,
                                       boolean yawActive,
                                       boolean verticalActive) {
        this.foreAftVs = foreAftVs;
        this.lateralVs = lateralVs;
        this.yawVs = yawVs;
        this.verticalVs = verticalVs;
        this.foreAftActive = foreAftActive;
        this.lateralActive = lateralActive;
        this.yawActive = yawActive;
        this.verticalActive = verticalActive;
        // An axis counts as moving when it is flagged active or its value is nonzero, so
        // foreAftActive false with foreAftVs 0.4 gives true. Because -0.0f != 0.0f is false, a
        // negative zero does not count as moving, while NaN does.
        this.foreAftMoving = foreAftActive || foreAftVs != 0.0f;
        this.lateralMoving = lateralActive || lateralVs != 0.0f;
        this.verticalMoving = verticalActive || verticalVs != 0.0f;
        // Unlike the moving flags, this ignores the values: with every flag false and foreAftVs
        // 0.4, anyActive is false while foreAftMoving is true.
        this.anyActive = foreAftActive || lateralActive || yawActive || verticalActive;
    }

    /**
     * The get and read methods return the same stored fields, except that anyActive has only a
     * getter and the moving flags have only read methods.
     */
    public final float getForeAftVs() {
        return foreAftVs;
    }

    public final float getLateralVs() {
        return lateralVs;
    }

    public final float getYawVs() {
        return yawVs;
    }

    public final float getVerticalVs() {
        return verticalVs;
    }

    public final boolean getForeAftActive() {
        return foreAftActive;
    }

    public final boolean getLateralActive() {
        return lateralActive;
    }

    public final boolean getYawActive() {
        return yawActive;
    }

    public final boolean getVerticalActive() {
        return verticalActive;
    }

    public final boolean getAnyActive() {
        return anyActive;
    }

    public final boolean readForeAftActive() {
        return foreAftActive;
    }

    public final boolean readForeAftMoving() {
        return this.foreAftMoving;
    }

    public final float readForeAftVs() {
        return foreAftVs;
    }

    public final boolean readLateralActive() {
        return lateralActive;
    }

    public final boolean readLateralMoving() {
        return this.lateralMoving;
    }

    public final float readLateralVs() {
        return lateralVs;
    }

    public final boolean readVerticalActive() {
        return verticalActive;
    }

    public final boolean readVerticalMoving() {
        return this.verticalMoving;
    }

    public final float readVerticalVs() {
        return verticalVs;
    }

    public final boolean readYawActive() {
        return yawActive;
    }

    public final float readYawVs() {
        return yawVs;
    }

    /**
     * Default-argument bridge: each set mask bit keeps the current value. Bits 1 to 128 follow
     * parameter order, from foreAftVs to verticalActive, and unused is not read. Mask 254 replaces
     * only foreAftVs.
     */
    public static FollowManualCommandSnapshot copy(FollowManualCommandSnapshot snapshot, float foreAftVs, float lateralVs, float yawVs, float verticalVs, boolean foreAftActive, boolean lateralActive, boolean yawActive, boolean verticalActive, int mask, Object unused) {
        // Mask 255 keeps every value and yields a new instance equal to the original.
        return snapshot.copy((mask & 1) != 0 ? snapshot.foreAftVs : foreAftVs, (mask & 2) != 0 ? snapshot.lateralVs : lateralVs, (mask & 4) != 0 ? snapshot.yawVs : yawVs, (mask & 8) != 0 ? snapshot.verticalVs : verticalVs, (mask & 16) != 0 ? snapshot.foreAftActive : foreAftActive, (mask & 32) != 0 ? snapshot.lateralActive : lateralActive, (mask & 64) != 0 ? snapshot.yawActive : yawActive, (mask & 128) != 0 ? snapshot.verticalActive : verticalActive);
    }

    @Override
    @NotNull
    public String toString() {
        // Lists only the eight constructor inputs; the derived flags are left out.
        return "FollowManualCommandSnapshot(foreAftVs=" + this.foreAftVs + ", lateralVs=" + this.lateralVs + ", yawVs=" + this.yawVs + ", verticalVs=" + this.verticalVs + ", foreAftActive=" + this.foreAftActive + ", lateralActive=" + this.lateralActive + ", yawActive=" + this.yawActive + ", verticalActive=" + this.verticalActive + ")";
    }

    @Override
    public int hashCode() {
        // Folds the eight inputs in declaration order with multiplier 31, the same fields that
        // equals compares.
        return (((((((((((((Float.hashCode(this.foreAftVs) * 31) + Float.hashCode(this.lateralVs)) * 31) + Float.hashCode(this.yawVs)) * 31) + Float.hashCode(this.verticalVs)) * 31) + Boolean.hashCode(this.foreAftActive)) * 31) + Boolean.hashCode(this.lateralActive)) * 31) + Boolean.hashCode(this.yawActive)) * 31) + Boolean.hashCode(this.verticalActive);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FollowManualCommandSnapshot)) {
            return false;
        }
        FollowManualCommandSnapshot followManualCommandSnapshot = (FollowManualCommandSnapshot) other;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==, so
        // snapshots holding 0.0f and -0.0f differ here even though both report the same moving
        // flag.
        return Float.compare(this.foreAftVs, followManualCommandSnapshot.foreAftVs) == 0 && Float.compare(this.lateralVs, followManualCommandSnapshot.lateralVs) == 0 && Float.compare(this.yawVs, followManualCommandSnapshot.yawVs) == 0 && Float.compare(this.verticalVs, followManualCommandSnapshot.verticalVs) == 0 && this.foreAftActive == followManualCommandSnapshot.foreAftActive && this.lateralActive == followManualCommandSnapshot.lateralActive && this.yawActive == followManualCommandSnapshot.yawActive && this.verticalActive == followManualCommandSnapshot.verticalActive;
    }

    @NotNull
    public final FollowManualCommandSnapshot copy(float foreAftVs,
                                                  float lateralVs,
                                                  float yawVs,
                                                  float verticalVs,
                                                  boolean foreAftActive,
                                                  boolean lateralActive,
                                                  boolean yawActive,
                                                  boolean verticalActive) {
        // Goes through the constructor so the moving and anyActive flags are derived again from
        // the new values.
        return new FollowManualCommandSnapshot(
                foreAftVs,
                lateralVs,
                yawVs,
                verticalVs,
                foreAftActive,
                lateralActive,
                yawActive,
                verticalActive
        );
    }
}
