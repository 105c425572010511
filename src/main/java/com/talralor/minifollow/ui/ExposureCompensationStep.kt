package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/** Step in EV between successive exposure-compensation values. */
suspend fun CoroutineScope.exposureCompensationStep(
    djiCamera: CameraControl
): Float? {
    // Passed through unchanged; no rounding or caching of the step happens here.
    return djiCamera.getExposureCompensationStep()
}
