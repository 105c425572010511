package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/** Current manual-focus ring position. */
suspend fun CoroutineScope.focusRingValue(
    djiCamera: CameraControl
): Int {
    // Raw ring position as reported; no scaling or clamping is applied here.
    return djiCamera.getFocusRingValue()
}
