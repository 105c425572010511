/*
 * Fetches the supported ISO values as strings from CameraControl, returning the list unchanged.
 */
package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.supportedIsoValues(djiCamera: CameraControl): List<String> =
    djiCamera.getSupportedIsoValues()
