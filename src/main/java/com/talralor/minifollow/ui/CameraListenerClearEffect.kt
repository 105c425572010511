/*
 * Compose effect result whose dispose detaches the camera's state provider by passing null to
 * setStateProvider.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.DisposableEffectResult
import app.bridge.CameraControl

class CameraListenerClearEffect(private val camera: CameraControl) : DisposableEffectResult {
        override fun dispose() {
            camera.setStateProvider(null)
        }
    }
