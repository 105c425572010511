/*
 * Asks CameraControl whether manual focus is enabled, returning its nullable answer directly.
 */
package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.isManualFocusEnabled(djiCamera: CameraControl): Boolean? = djiCamera.isManualFocusEnabled()
