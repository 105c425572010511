/*
 * Carries one immutable four-axis command as pitch, roll, yaw and vertical floats, stored as given
 * without clamping. It offers value equality, get and read accessors that return the same fields,
 * and copy methods that build new instances.
 */
package com.talralor.minifollow.ui.follow.control;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class FollowVirtualStickCommand {

    public static final int stabilityParams = 0;

    public final float pitch;
    public final float roll;
    public final float yaw;
    public final float vertical;

    public FollowVirtualStickCommand(float pitch, float roll, float yaw, float vertical) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.vertical = vertical;
    }

    public final float getPitch() {
        return pitch;
    }

    public final float getRoll() {
        return roll;
    }

    public final float getYaw() {
        return yaw;
    }

    public final float getVertical() {
        return vertical;
    }

    public final float readPitch() {
        return pitch;
    }

    public final float readRoll() {
        return roll;
    }

    public final float readVertical() {
        return vertical;
    }

    public final float readYaw() {
        return yaw;
    }

    /**
     * Mask bits 1, 2, 4 and 8 map to pitch, roll, yaw and vertical, and each set bit keeps this
     * command's value, so mask 7 replaces only vertical; unused is not read.
     */
    public static FollowVirtualStickCommand copy(FollowVirtualStickCommand command, float pitch, float roll, float yaw, float vertical, int mask, Object unused) {
        return command.copy((mask & 1) != 0 ? command.pitch : pitch, (mask & 2) != 0 ? command.roll : roll, (mask & 4) != 0 ? command.yaw : yaw, (mask & 8) != 0 ? command.vertical : vertical);
    }

    @Override
    @NotNull
    public String toString() {
        return "FollowVirtualStickCommand(pitch=" + this.pitch + ", roll=" + this.roll + ", yaw=" + this.yaw + ", vertical=" + this.vertical + ")";
    }

    @Override
    public int hashCode() {
        // Combines the four fields in declaration order with multiplier 31, matching what equals
        // compares.
        return (((((Float.hashCode(this.pitch) * 31) + Float.hashCode(this.roll)) * 31) + Float.hashCode(this.yaw)) * 31) + Float.hashCode(this.vertical);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FollowVirtualStickCommand)) {
            return false;
        }
        FollowVirtualStickCommand followVirtualStickCommand = (FollowVirtualStickCommand) other;
        // Float.compare counts NaN as equal to NaN and treats 0.0f and -0.0f as different, so
        // commands differing only in the sign of a zero are unequal.
        return Float.compare(this.pitch, followVirtualStickCommand.pitch) == 0 && Float.compare(this.roll, followVirtualStickCommand.roll) == 0 && Float.compare(this.yaw, followVirtualStickCommand.yaw) == 0 && Float.compare(this.vertical, followVirtualStickCommand.vertical) == 0;
    }

    @NotNull
    public final FollowVirtualStickCommand copy(float pitch, float roll, float yaw, float vertical) {
        // Always returns a fresh instance, even when every value matches this one.
        return new FollowVirtualStickCommand(pitch, roll, yaw, vertical);
    }
}
