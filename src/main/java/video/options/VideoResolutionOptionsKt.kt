/*
 * Turns resolution and frame-rate pairs into display options. Options are grouped by resolution
 * and ordered 4K, then 2.7K, then 1080p, with each group's frame rates deduplicated and sorted by
 * fps. The 2.7K tier covers one fixed constant plus two constants looked up once by name, and
 * either looked-up constant may be absent. getSupportedOptions feeds a fixed pair list to
 * buildOptions for model names carrying one marker, and returns nothing for any other model.
 */
package video.options

import dji.sdk.keyvalue.value.camera.VideoFrameRate
import dji.sdk.keyvalue.value.camera.VideoResolution
import java.util.Locale

/**
 * Each lookup runs once, on first access, and its result is cached; the value stays null if the
 * lookup fails.
 */
private val primaryResolution: Lazy<VideoResolution?> = lazy { parsePrimaryResolution() }
private val secondaryResolution: Lazy<VideoResolution?> = lazy { parseSecondaryResolution() }

/**
 * Sort key for buildOptions. Any resolution outside the three known tiers gets 100, so it sorts
 * after them.
 */
private fun resolutionOrder(resolution: VideoResolution): Int = when {
    resolution == VideoResolution.RESOLUTION_3840x2160 -> 0
    isTwoPointSevenK(resolution) -> 1
    resolution == VideoResolution.RESOLUTION_1920x1080 -> 2
    else -> 100
}

/**
 * groupBy keeps the order in which resolutions first appear, and sortedBy is stable, so groups
 * with equal keys keep input order. Example: (1080,30), (4K,24), (1080,30), (1080,24) gives 4K
 * [24], then 1080p [24,30].
 */
fun buildOptions(selections: Iterable<VideoProfileSelection>): List<VideoResolutionOption> =
    selections
        .groupBy { it.resolution }
        .toList()
        .sortedBy { resolutionOrder(it.first) }
        .map { (resolution, items) ->
            VideoResolutionOption(
                label = resolution.resolutionLabel(),
                resolution = resolution,
                frameRates = items
                    .map { it.frameRate }
                    .distinct()
                    .sortedBy { it.frameRateToFps() }
            )
        }

private fun getPrimaryResolution(): VideoResolution? = primaryResolution.value
private fun getSecondaryResolution(): VideoResolution? = secondaryResolution.value

/**
 * Any of up to three constants counts as 2.7K, so they share one sort tier and one label.
 */
private fun isTwoPointSevenK(resolution: VideoResolution): Boolean =
    resolution == VideoResolution.RESOLUTION_2720x1530 ||
        (getSecondaryResolution()?.let { resolution == it } ?: false) ||
        (getPrimaryResolution()?.let { resolution == it } ?: false)

/**
 * Primary wins over secondary. The fixed 2720x1530 constant is used only when neither name
 * resolves.
 */
private fun getPreferredResolution(): VideoResolution = when {
    getPrimaryResolution() != null -> getPrimaryResolution()!!
    getSecondaryResolution() != null -> getSecondaryResolution()!!
    else -> VideoResolution.RESOLUTION_2720x1530
}

// Looked up by name; null when the SDK has no such constant.
private fun parsePrimaryResolution(): VideoResolution? =
    runCatching { VideoResolution.valueOf("RESOLUTION_2688x1512") }.getOrNull()

private fun parseSecondaryResolution(): VideoResolution? =
    runCatching { VideoResolution.valueOf("RESOLUTION_2704x1520") }.getOrNull()

/**
 * For unlisted rates, the digits in the constant name are parsed, giving 0 when there are none.
 */
fun VideoFrameRate.frameRateToFps(): Int = when (this) {
    VideoFrameRate.RATE_24FPS -> 24
    VideoFrameRate.RATE_25FPS -> 25
    VideoFrameRate.RATE_30FPS -> 30
    VideoFrameRate.RATE_48FPS -> 48
    VideoFrameRate.RATE_50FPS -> 50
    VideoFrameRate.RATE_60FPS -> 60
    else -> name.filter { it.isDigit() }.toIntOrNull() ?: 0
}

/**
 * Same mapping as frameRateToFps, but as text. Unlisted rates yield only the digits of the name.
 */
fun VideoFrameRate.frameRateToString(): String = when (this) {
    VideoFrameRate.RATE_24FPS -> "24"
    VideoFrameRate.RATE_25FPS -> "25"
    VideoFrameRate.RATE_30FPS -> "30"
    VideoFrameRate.RATE_48FPS -> "48"
    VideoFrameRate.RATE_50FPS -> "50"
    VideoFrameRate.RATE_60FPS -> "60"
    else -> name.filter { it.isDigit() }
}

/**
 * Uses the same tests as resolutionOrder, so labels and sort tiers stay aligned.
 */
fun VideoResolution.resolutionLabel(): String = when {
    this == VideoResolution.RESOLUTION_3840x2160 -> "4K"
    isTwoPointSevenK(this) -> "2.7K"
    this == VideoResolution.RESOLUTION_1920x1080 -> "1080p"
    else -> name.lowercase(Locale.US)
}

fun getSupportedOptions(modelName: String): List<VideoResolutionOption> {
    val upper = modelName.uppercase(Locale.US)
    // Underscores and hyphens become spaces so that separator variants match the spaced marker.
    // The unspaced marker is checked on the uppercased name.
    val normalized = upper.replace('_', ' ').replace('-', ' ')
    val h264Only = (normalized.contains("MINI 3") || upper.contains("MINI3"))
    val preferredResolution = getPreferredResolution()
    if (h264Only) {
        // Yields three options: 4K at 24–30 fps, the preferred resolution labelled 2.7K at 24–60,
        // and 1080p at 24–60.
        return buildOptions(
            listOf(
                VideoProfileSelection(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.RATE_24FPS),
                VideoProfileSelection(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.RATE_25FPS),
                VideoProfileSelection(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.RATE_30FPS),
                VideoProfileSelection(preferredResolution, VideoFrameRate.RATE_24FPS),
                VideoProfileSelection(preferredResolution, VideoFrameRate.RATE_25FPS),
                VideoProfileSelection(preferredResolution, VideoFrameRate.RATE_30FPS),
                VideoProfileSelection(preferredResolution, VideoFrameRate.RATE_48FPS),
                VideoProfileSelection(preferredResolution, VideoFrameRate.RATE_50FPS),
                VideoProfileSelection(preferredResolution, VideoFrameRate.RATE_60FPS),
                VideoProfileSelection(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.RATE_24FPS),
                VideoProfileSelection(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.RATE_25FPS),
                VideoProfileSelection(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.RATE_30FPS),
                VideoProfileSelection(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.RATE_48FPS),
                VideoProfileSelection(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.RATE_50FPS),
                VideoProfileSelection(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.RATE_60FPS)
            )
        )
    }

    // Models without the marker get an empty list.
    return emptyList()
}
