/*
 * Copies the camera's white-balance mode into Compose state. The camera read runs on the IO
 * dispatcher, while each wait runs in the caller's context. Because the delay comes before each
 * read, the first read happens about 250 ms after the call and the last about 1 s after.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.bridge.CameraControl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Reads the camera's white balance four times, 250 ms apart, and updates the white-balance state from each reading. */
suspend fun refreshProWhiteBalance(
    djiCamera: CameraControl,
    proManualWhiteBalanceAuto: MutableState<Boolean>,
    proManualWhiteBalanceRange: MutableState<IntRange>,
    proManualWhiteBalanceKelvin: MutableIntState
) {
    repeat(4) {
        delay(250L)
        val refreshed = withContext(Dispatchers.IO) { djiCamera.getWhiteBalanceMode() }
        // A null reading skips that pass and leaves all three states unchanged.
        if (refreshed != null) {
            setWhiteBalanceAuto(proManualWhiteBalanceAuto, refreshed.whiteBalanceAuto)
            refreshed.kelvin?.let { kelvin ->
                val range = getWhiteBalanceRange(proManualWhiteBalanceRange)
                // The value is clamped to the stored range, so 9000 with range 2000..8000 is
                // stored as 8000.
                setWhiteBalanceKelvin(proManualWhiteBalanceKelvin, kelvin.coerceIn(range.first, range.last))
            }
        }
    }
}
