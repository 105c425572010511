/*
 * Ties a MutableState flag to press gestures: it is true while a pointer is held and false once
 * the pointer lifts or the press is cancelled.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectFlightPress(pressing: MutableState<Boolean>) {
    detectTapGestures(
        onPress = {
            pressing.value = true
            try {
                tryAwaitRelease()
            } finally {
                // Sits in finally so that cancellation also clears the flag.
                pressing.value = false
            }
        },
    )
}
