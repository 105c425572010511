package com.talralor.minifollow.ui

import android.net.Uri

/**
 * Both uri and reason may be null, whatever the status value.
 */
data class DownloadStatus(
    val status: Int,
    val uri: Uri?,
    val reason: Int?
)
