/*
 * Reads the camera firmware version string from the bridge, passing null straight through.
 */
package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.firmwareVersion(
    djiCamera: CameraControl
): String? =
    djiCamera.getFirmwareVersion()
