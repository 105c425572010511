/*
 * Fetches the camera name from CameraControl, passing its nullable result back unchanged.
 */
package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.cameraName(djiCamera: CameraControl): String? = djiCamera.getCameraName()
