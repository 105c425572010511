package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/** Drop back to program-auto exposure mode. */
suspend fun CoroutineScope.enterProgramExposure(
    djiCamera: CameraControl
) {
    // Suspends until the camera call returns; the scope receiver is never used.
    djiCamera.enterProgramExposureMode { _, _ -> }
}
