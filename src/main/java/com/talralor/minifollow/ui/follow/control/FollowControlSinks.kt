/*
 * Collects the output callbacks for follow control: mode, stage, reference, camera snapshot, lock
 * state and error text.
 */
package com.talralor.minifollow.ui.follow.control

import com.talralor.minifollow.ui.model.FollowMode
import com.talralor.minifollow.ui.model.FollowStage
import pid.CameraInfo
import pid.FollowReference

/**
 * Every callback returns Unit, so pushing a value returns nothing to the caller.
 */
data class FollowControlSinks(
    val setFollowMode: (FollowMode) -> Unit,
    val setFollowStage: (FollowStage) -> Unit,
    val setFollowReference: (FollowReference) -> Unit,
    val setFollowSnapshot: (CameraInfo) -> Unit,
    val setLocked: (Boolean) -> Unit,
    val setFollowError: (String) -> Unit,
)
