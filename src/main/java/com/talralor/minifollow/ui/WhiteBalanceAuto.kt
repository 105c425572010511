package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/** Whether auto white balance is on. */
suspend fun CoroutineScope.whiteBalanceAuto(
    djiCamera: CameraControl
): Boolean? {
    // Queried on each call; the result is not stored in this layer.
    return djiCamera.isWhiteBalanceAuto()
}
