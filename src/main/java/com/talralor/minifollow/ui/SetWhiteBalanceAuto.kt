/*
 * Turns auto white balance on or off through the camera bridge.
 */
package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.setWhiteBalanceAuto(
    djiCamera: CameraControl,
    enabled: Boolean
) {
    // The three-argument callback ignores every value, so no outcome reaches the caller.
    djiCamera.setWhiteBalanceAuto(enabled) { _, _, _ -> }
}
