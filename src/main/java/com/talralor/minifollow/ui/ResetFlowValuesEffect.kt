/*
 * Compose effect result that, on dispose, removes the gimbal attitude listener and sets the pitch,
 * roll, yaw and pitch-speed flows back to zero.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.DisposableEffectResult
import app.bridge.GimbalControl
import kotlinx.coroutines.flow.MutableStateFlow

class ResetFlowValuesEffect(
        private val gimbal: GimbalControl,
        private val pitchFlow: MutableStateFlow<Float>,
        private val rollFlow: MutableStateFlow<Float>,
        private val yawFlow: MutableStateFlow<Float>,
        private val pitchSpeedFlow: MutableStateFlow<Float>
    ) : DisposableEffectResult {
        override fun dispose() {
            // The listener is removed before the flows are zeroed, so it is no longer set when the
            // reset values are written.
            gimbal.setGimbalAttitudeListener(null)
            val resetFloat = 0f
            pitchFlow.value = resetFloat
            rollFlow.value = resetFloat
            yawFlow.value = resetFloat
            pitchSpeedFlow.value = resetFloat
        }
    }
