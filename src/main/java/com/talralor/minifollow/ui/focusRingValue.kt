/*
 * Fetches the current focus ring value from CameraControl, passing a null result back unchanged.
 */
package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.focusRingValue(djiCamera: CameraControl): Int? = djiCamera.getFocusRingValue()
