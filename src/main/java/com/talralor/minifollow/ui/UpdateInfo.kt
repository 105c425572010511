package com.talralor.minifollow.ui

/**
 * Information about an available app update.
 */
data class UpdateInfo(
    val versionCode: Int?,
    val versionName: String?,
    val apkUrl: String,
    val notes: String?,
    val uploadedEpochSec: Long?,
)
