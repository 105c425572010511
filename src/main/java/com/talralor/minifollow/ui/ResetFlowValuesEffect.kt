package com.talralor.minifollow.ui

import androidx.compose.runtime.DisposableEffectResult
import app.bridge.GimbalControl
import kotlinx.coroutines.flow.MutableStateFlow

class ResetFlowValuesEffect(
        private val gimbal: GimbalControl,
        private val firstFlow: MutableStateFlow<Float>,
        private val secondFlow: MutableStateFlow<Float>,
        private val thirdFlow: MutableStateFlow<Float>,
        private val fourthFlow: MutableStateFlow<Float>
    ) : DisposableEffectResult {
        override fun dispose() {
            // The listener is removed first so no later callback overwrites the zeroed flows.
            gimbal.setGimbalAttitudeListener(null)
            // All four flows go back to 0.
            val resetFloat = 0f
            firstFlow.value = resetFloat
            secondFlow.value = resetFloat
            thirdFlow.value = resetFloat
            fourthFlow.value = resetFloat
        }
    }
