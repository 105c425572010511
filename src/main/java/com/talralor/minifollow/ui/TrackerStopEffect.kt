/*
 * Compose effect result that calls shutdown on the pose person tracker when the effect is
 * disposed.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.DisposableEffectResult
import com.talralor.minifollow.tracking.PosePersonTracker

class TrackerStopEffect(private val tracker: PosePersonTracker) : DisposableEffectResult {
        override fun dispose() {
            tracker.shutdown()
        }
    }
