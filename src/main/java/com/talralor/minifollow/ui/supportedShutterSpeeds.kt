/*
 * Fetches the supported shutter speeds as strings from CameraControl, returning the list
 * unchanged.
 */
package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.supportedShutterSpeeds(djiCamera: CameraControl): List<String> =
    djiCamera.getSupportedShutterSpeeds()
