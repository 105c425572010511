package com.talralor.minifollow.ui

import app.bridge.CameraControl
import com.talralor.minifollow.dji.DjiBridge
import kotlinx.coroutines.CoroutineScope

/**
 * Current white-balance mode, reported as a CameraModeState value from the bridge.
 */
suspend fun CoroutineScope.whiteBalanceMode(
    djiCamera: CameraControl
): DjiBridge.CameraModeState? {
    return djiCamera.getWhiteBalanceMode()
}
