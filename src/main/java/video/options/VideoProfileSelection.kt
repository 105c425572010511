/*
 * Pairs one resolution with one frame rate as a single selectable recording profile.
 */
package video.options

import dji.sdk.keyvalue.value.camera.VideoFrameRate
import dji.sdk.keyvalue.value.camera.VideoResolution

data class VideoProfileSelection(
    val resolution: VideoResolution,
    val frameRate: VideoFrameRate
)
