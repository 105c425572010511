package com.talralor.minifollow.ui.model

/**
 * Idle: no follow. Armed: follow started, waiting for a tracked person (the aircraft holds still).
 * Following: a person is tracked and the loop steers towards the reference.
 */
enum class FollowStage {
    Idle,
    Armed,
    Following,
}
