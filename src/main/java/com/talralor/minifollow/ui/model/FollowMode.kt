package com.talralor.minifollow.ui.model

/**
 * Full follows the person in yaw, gimbal pitch and distance; Static stays in place and only turns
 * and tilts to keep the person framed.
 */
enum class FollowMode {
    Full,
    Static,
}
