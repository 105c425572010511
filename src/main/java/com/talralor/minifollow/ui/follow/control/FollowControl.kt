/*
 * Small stateless helpers for the follow loop that sanitize inputs, gate deadbanding and follow
 * activity, and wrap stick values in a command object.
 */
package com.talralor.minifollow.ui.follow.control

import com.talralor.minifollow.ui.model.FollowMode
import pid.CameraInfo

/**
 * NaN and infinities become 0 and negatives clamp to 0, so -2.5 gives 0 and 3 stays 3.
 */
fun sanitizeNonNegative(value: Float): Float =
    if (!value.isFinite()) 0f else value.coerceAtLeast(0f)

/**
 * Any false flag or a non-finite value yields 0 rather than the raw value.
 */
fun applyDeadbandIfActive(
    useDeadbands: Boolean,
    loopActive: Boolean,
    value: Float
): Float =
    if (useDeadbands && loopActive && value.isFinite()) {
        applyDeadband(value, 0.025f)
    } else {
        0f
    }

/**
 * Full mode counts whenever active is true; any other mode also needs allowPartial.
 */
fun isFollowActive(active: Boolean, mode: FollowMode, allowPartial: Boolean): Boolean =
    active && (mode == FollowMode.Full || allowPartial)

/**
 * Ignores info and always returns 0.
 */
fun zeroOutput(info: CameraInfo?): Float =
    0f

fun createStickCommand(
    pitch: Float,
    roll: Float,
    yaw: Float,
    vertical: Float
): FollowVirtualStickCommand {
    return FollowVirtualStickCommand(
        pitch,
        roll,
        yaw,
        vertical
    )
}
