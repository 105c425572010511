/*
 * Returns the IntRange that CameraControl's getWhiteBalanceKelvinRange call yields, unchanged, to
 * the caller.
 */
package com.talralor.minifollow.ui

import app.bridge.CameraControl
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.whiteBalanceRange(djiCamera: CameraControl): IntRange =
    djiCamera.getWhiteBalanceKelvinRange()
