package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/**
 * The zoom factor is passed through with no rounding or bounds check here.
 */
suspend fun CoroutineScope.digitalZoomFactor(djiCamera: CameraControl): Double = djiCamera.getDigitalZoomFactor()
