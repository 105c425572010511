package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/** Current exposure-compensation offset. */
suspend fun CoroutineScope.exposureCompensation(
    djiCamera: CameraControl
): Float? =
    djiCamera.getExposureCompensation()
