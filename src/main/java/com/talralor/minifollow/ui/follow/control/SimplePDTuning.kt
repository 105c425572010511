/*
 * PD gains plus the exponent that GimbalFollowController applies to the normalized image error.
 */
package com.talralor.minifollow.ui.follow.control

data class SimplePDTuning(
    val kp: Float,
    val kd: Float,
    val gamma: Float = 1f
)
