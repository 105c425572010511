/*
 * Immutable terrain-follow status; each field defaults to an inactive state with no ground
 * reading.
 */
package com.talralor.minifollow.ui.follow.control

data class TerrainFollowState(
    val baseGroundDistanceMeters: Float? = null,
    val errorFilteredMeters: Float = 0f,
    val errorForPidMeters: Float = 0f,
    val active: Boolean = false,
    val sensorMissing: Boolean = false
)
