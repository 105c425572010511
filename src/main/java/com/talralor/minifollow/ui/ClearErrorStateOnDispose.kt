/*
 * Compose effect result that, on dispose, hands its nullable string state and null to
 * setErrorState.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class ClearErrorStateOnDispose(private val state: MutableState<String?>) : DisposableEffectResult {
        override fun dispose() {
            setErrorState(state, null)
        }
    }
