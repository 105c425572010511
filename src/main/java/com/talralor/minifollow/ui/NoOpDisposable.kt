/*
 * Compose effect result for effects that have nothing to undo on dispose.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposable : DisposableEffectResult {
        override fun dispose() = Unit
    }
