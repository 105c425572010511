/*
 * Switches the bridge camera into manual exposure mode.
 */
package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/** Switch to manual exposure mode. */
suspend fun CoroutineScope.enterManualExposure(
    djiCamera: CameraControl
) {
    // The empty two-argument callback discards any result the bridge reports.
    djiCamera.enterManualExposureMode { _, _ -> }
}
