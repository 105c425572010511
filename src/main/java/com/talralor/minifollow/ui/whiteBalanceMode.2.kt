package com.talralor.minifollow.ui

import app.bridge.CameraControl
import com.talralor.minifollow.dji.DjiBridge.CameraState
import kotlinx.coroutines.CoroutineScope

/**
 * Returns the mode as a DjiBridge CameraState, with no mapping in between.
 */
suspend fun CoroutineScope.whiteBalanceMode(djiCamera: CameraControl): CameraState =
    djiCamera.getWhiteBalanceMode()
