/*
 * Carries a download's status code with an optional URI and reason code.
 */
package com.talralor.minifollow.ui

import android.net.Uri

data class DownloadStatus(
    val statusCode: Int,
    val uriOrNull: Uri?,
    val reasonOrNull: Int?
)
