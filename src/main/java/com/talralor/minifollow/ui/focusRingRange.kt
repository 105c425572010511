/*
 * Fetches the focus ring's value range from CameraControl and returns that IntRange unchanged.
 */
package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.focusRingRange(djiCamera: CameraControl): IntRange = djiCamera.getFocusRingRange()
