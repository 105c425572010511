package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/**
 * Camera name as reported, non-null; no fallback name is supplied here.
 */
suspend fun CoroutineScope.cameraName(
    djiCamera: CameraControl
): String =
    djiCamera.getCameraName()
