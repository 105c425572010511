package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/**
 * Exposure compensation is returned as the Float from djiCamera, not rounded.
 */
suspend fun CoroutineScope.exposureCompensation(djiCamera: CameraControl): Float = djiCamera.getExposureCompensation()
