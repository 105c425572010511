package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/** Whether manual focus is currently enabled. */
suspend fun CoroutineScope.manualFocusEnabled(
    djiCamera: CameraControl
): Boolean? {
    // Read fresh on every call; nothing in this layer caches the flag.
    return djiCamera.isManualFocusEnabled()
}
