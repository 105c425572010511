/*
 * Compose effect result that unregisters the download receiver from its context on dispose.
 * runCatching swallows any exception from unregisterReceiver, such as the one for a receiver that
 * is not registered.
 */
package com.talralor.minifollow.ui

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class ReceiverUnregisterEffect(scope: DisposableEffectScope, private val context: Context, private val receiver: DownloadCompleteReceiver) : DisposableEffectResult {
        override fun dispose() {
            runCatching { context.unregisterReceiver(receiver) }
        }
    }
