/*
 * Pairs a chosen video profile selection with an optional note.
 */
package com.talralor.minifollow.ui

import video.options.VideoProfileSelection

data class PendingVideoProfile(
    val selection: VideoProfileSelection,
    val note: String? = null
)
