package com.talralor.minifollow.ui.follow.control

/**
 * Text values for virtual stick unavailability and command rejection messages.
 */
internal data class FollowControlStrings(
    val virtualStickUnavailable: String,
    val commandRejectedVsDisabled: String,
    val commandRejectedLogcat: String
)
