/*
 * Holds one resolution, its display label, and the frame rates offered at it.
 */
package video.options

import dji.sdk.keyvalue.value.camera.VideoFrameRate
import dji.sdk.keyvalue.value.camera.VideoResolution

data class VideoResolutionOption(
    val label: String,
    val resolution: VideoResolution,
    val frameRates: List<VideoFrameRate>
)
