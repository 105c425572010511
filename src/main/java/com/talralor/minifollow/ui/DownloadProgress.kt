/*
 * Immutable snapshot of one download's status, byte counts, percentage and optional reason code.
 */
package com.talralor.minifollow.ui

data class DownloadProgress(val status: Int, val bytesDownloaded: Long, val bytesTotal: Long, val percent: Int, val reason: Int?)
