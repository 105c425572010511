/*
 * Compose effect result that, on dispose, hands its nullable Float state and null to
 * setProgressState.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class ClearProgressStateOnDispose(private val state: MutableState<Float?>) : DisposableEffectResult {
        override fun dispose() {
            setProgressState(state, null)
        }
    }
