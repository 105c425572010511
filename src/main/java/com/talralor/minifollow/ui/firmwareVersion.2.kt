package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

/**
 * Suspends until djiCamera reports its firmware string, which is returned unchanged.
 */
suspend fun CoroutineScope.firmwareVersion(djiCamera: CameraControl): String = djiCamera.getFirmwareVersion()
