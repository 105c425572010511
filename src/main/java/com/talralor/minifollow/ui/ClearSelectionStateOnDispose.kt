/*
 * Compose effect result that, on dispose, hands its nullable Rect state and null to
 * setSelectionRect.
 */
package com.talralor.minifollow.ui

import android.graphics.Rect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class ClearSelectionStateOnDispose(private val state: MutableState<Rect?>) : DisposableEffectResult {
        override fun dispose() {
            setSelectionRect(state, null)
        }
    }
