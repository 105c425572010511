package com.talralor.minifollow.ui.follow.control

/**
 * Texts of the follow loop: the title of a hold after an error, the message when the aircraft
 * refuses virtual-stick control, and the notice when following starts.
 */
data class FollowControlStrings(
    val holdControlsTitle: String,
    val startRefused: String,
    val startedToast: String
)
