/*
 * Puts a TrackingFeedView into Compose through AndroidView. The factory creates and configures the
 * view once. On recomposition, the update block applies every parameter again, so changed values
 * and new lambdas reach the existing view. Frame listeners, the YUV throttle and skip predicate,
 * the feed switch, and the size callback all pass straight through to the view.
 */
package camera.preview

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import dji.v5.manager.interfaces.ICameraStreamManager

@Composable
fun DjiVideoPreview(
    modifier: Modifier = Modifier,
    desiredAspectRatio: Float = 16f / 9f,
    previewScaleType: ICameraStreamManager.ScaleType = ICameraStreamManager.ScaleType.CENTER_CROP,
    displayRotationDegrees: Float = 0f,
    feedEnabled: Boolean = true,
    onRawYuvFrame: ((PreviewRawYuvFrame) -> Unit)? = null,
    onYuvFrame: ((PreviewYuvFrame) -> Unit)? = null,
    shouldSkipYuvFrame: (() -> Boolean)? = null,
    minYuvIntervalNs: Long = 50_000_000L,
    onViewSizeMeasured: ((Int, Int) -> Unit)? = null
) {
    // The update block repeats each setter from the factory. A setting left out of update would
    // keep its first value after the parameters change.
    AndroidView(
        factory = { ctx ->
            TrackingFeedView(ctx).apply {
                setDesiredAspectRatio(desiredAspectRatio)
                this.previewScaleType = previewScaleType
                this.displayRotationDegrees = displayRotationDegrees
                this.feedEnabled = feedEnabled
                this.onRawYuvFrameListener = onRawYuvFrame
                // The interval and skip predicate go with the listener in one call; the default
                // interval is 50 ms. The view keeps frames while its condition holds, so it gets
                // the skip predicate negated.
                setYuvListener(onYuvFrame, minYuvIntervalNs, shouldSkipYuvFrame?.let { skip -> { !skip() } })
                this.onMeasuredSizeListener = onViewSizeMeasured
            }
        },
        modifier = modifier,
        update = { view ->
            view.setDesiredAspectRatio(desiredAspectRatio)
            view.previewScaleType = previewScaleType
            view.displayRotationDegrees = displayRotationDegrees
            view.feedEnabled = feedEnabled
            view.onRawYuvFrameListener = onRawYuvFrame
            view.setYuvListener(onYuvFrame, minYuvIntervalNs, shouldSkipYuvFrame?.let { skip -> { !skip() } })
            view.onMeasuredSizeListener = onViewSizeMeasured
        }
    )
}
