/*
 * Compose effect result that, on dispose, hands its nullable Any state and null to setResultState.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class ClearResultStateOnDispose(private val state: MutableState<Any?>) : DisposableEffectResult {
        override fun dispose() {
            setResultState(state, null)
        }
    }
