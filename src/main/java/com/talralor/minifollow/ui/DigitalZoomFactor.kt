package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/** Digital zoom factor as a multiplier. */
suspend fun CoroutineScope.digitalZoomFactor(
    djiCamera: CameraControl
): Double? {
    // Passed through unchanged, so a value of 2.0 means 2x zoom.
    return djiCamera.getDigitalZoomFactor()
}
