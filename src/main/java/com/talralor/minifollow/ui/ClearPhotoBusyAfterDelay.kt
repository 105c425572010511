package com.talralor.minifollow.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Clears the photo-busy flag after one second.
internal suspend fun clearPhotoBusyAfterDelay(isPhotoBusy: MutableState<Boolean>) {
    // delay is cancellable; if the coroutine is cancelled here, the flag stays true.
    delay(1_000)
    isPhotoBusy.value = false
}
