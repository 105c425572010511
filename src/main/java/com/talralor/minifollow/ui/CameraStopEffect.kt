/*
 * Compose effect result that calls release on the given camera when the effect is disposed.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.DisposableEffectResult
import app.bridge.CameraControl

class CameraStopEffect(private val camera: CameraControl) : DisposableEffectResult {
        override fun dispose() {
            camera.release()
        }
    }
