/*
 * A FrameLayout that shows the main camera stream in a TextureView and also taps the same stream
 * for NV21 frames. The texture's Surface is handed to the stream manager whenever the surface, its
 * size, the scale type or feedEnabled change, and removed on destroy, disable or window detach.
 * One CameraFrameListener is registered only while the feed is enabled and at least one of the two
 * frame consumers is set. Each callback is timestamped and sent to the raw consumer at most every
 * 25 ms. It then goes to the analysis consumer through keepCondition and a throttle, and counters
 * from the callback are logged and reset about once per second. onMeasure locks the view to an
 * aspect ratio and gives the TextureView swapped sizes when it is rotated a quarter turn.
 */
package camera.preview

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import com.talralor.minifollow.tracking.FrameScaler
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.interfaces.ICameraStreamManager
import dji.v5.manager.interfaces.ICameraStreamManager.CameraFrameListener
import dji.v5.manager.interfaces.ICameraStreamManager.FrameFormat
import dji.v5.manager.interfaces.ICameraStreamManager.ScaleType
import kotlin.math.roundToInt

class TrackingFeedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * The getter looks up the manager again on every access, so each stream call goes through
     * MediaDataCenter rather than a cached reference.
     */
    private val streamManager: ICameraStreamManager
        get() = MediaDataCenter.getInstance().cameraStreamManager

    val textureView = TextureView(context)
    /**
     * Decides with tryPass whether the raw consumer gets a frame; it is reset whenever that
     * consumer is replaced.
     */
    private val rawYuvGate = FrameThrottle()
    private val feedGate = FrameThrottle()
    private var frameListener: ((PreviewYuvFrame) -> Unit)? = null
    /**
     * Default is 50,000,000 ns (a twentieth of a second), the same default setYuvListener uses.
     */
    private var minIntervalNanos = NANOS_PER_SECOND / 20L
    // Frames are dropped while this returns false
    private var keepCondition: (() -> Boolean)? = null
    /**
     * Non-null exactly while a registration is held; startFrameListener uses it to avoid
     * registering twice.
     */
    private var cameraFrameListener: CameraFrameListener? = null

    private var surface: Surface? = null
    /**
     * Set from the SurfaceTexture callbacks; zero means unknown, and attachSurface then falls back
     * to the measured size.
     */
    private var surfaceWidth: Int = 0
    private var surfaceHeight: Int = 0
    /**
     * Null or a non-positive value turns off ratio fitting in onMeasure.
     */
    private var desiredAspectRatio: Float? = 16f / 9f

    // Instrumentation — counts every DJI callback plus callback gaps.
    private var frameCount = 0
    /**
     * These counters cover one log window and are all cleared together by logStats;
     * windowStartNanos of zero means no callback has been seen yet.
     */
    private var emittedCount = 0
    private var gateDropCount = 0
    private var backpressureDropCount = 0
    private var windowStartNanos = 0L
    /**
     * Zero means no earlier callback, so the first callback records no gap.
     */
    private var lastCallbackNanos = 0L
    private var maxCallbackGapNanos = 0L

    var previewScaleType: ScaleType = ScaleType.CENTER_CROP
        set(value) {
            if (field == value) return
            field = value
            // Re-putting the surface is how a new scale type reaches the stream manager; the
            // equality check avoids a needless re-registration.
            attachSurface()
        }

    var onMeasuredSizeListener: ((width: Int, height: Int) -> Unit)? = null
        set(value) {
            field = value
            // immediately notify for current size
            if (value != null && measuredWidth > 0 && measuredHeight > 0) {
                // Only fires here if the view has already been measured; otherwise onMeasure
                // delivers the first size.
                value.invoke(measuredWidth, measuredHeight)
            }
        }

    // Rotation angle to apply to the preview
    var displayRotationDegrees: Float = 0f
        set(value) {
            if (field == value) return
            field = value
            textureView.rotation = value
            // Layout is needed because onMeasure swaps the child's width and height for quarter
            // turns.
            requestLayout()
        }

    var onRawYuvFrameListener: ((PreviewRawYuvFrame) -> Unit)? = null
        set(value) {
            field = value
            rawYuvGate.reset()
            // Registers or unregisters the camera listener depending on whether any consumer
            // remains.
            updateRunState()
        }

    var feedEnabled: Boolean = true
        set(value) {
            if (field == value) return
            field = value
            if (value) {
                attachSurface()
            } else {
                detachSurface()
            }
            updateRunState()
        }

    private val textureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            // Any previous Surface wrapper is released before a new one is made for this texture.
            surface?.release()
            surface = Surface(surfaceTexture)
            surfaceWidth = width
            surfaceHeight = height
            attachSurface()
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            surfaceWidth = width
            surfaceHeight = height
            attachSurface()
            // Notify host with the current measured size
            onMeasuredSizeListener?.invoke(measuredWidth, measuredHeight)
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            // The surface is removed from the stream before it is released. Returning true lets
            // the TextureView release the SurfaceTexture itself.
            detachSurface()
            surface?.release()
            surface = null
            surfaceWidth = 0
            surfaceHeight = 0
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) = Unit
    }

    init {
        // Clipping keeps a rotated or oversized child from drawing outside this view's bounds.
        clipChildren = true
        clipToPadding = true
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        textureView.surfaceTextureListener = textureListener
    }

    fun setYuvListener(
        onFrame: ((PreviewYuvFrame) -> Unit)?,
        minIntervalNanos: Long = NANOS_PER_SECOND / 20L,
        keepCondition: (() -> Boolean)? = null
    ) {
        this.frameListener = onFrame
        // Negative intervals are coerced to zero.
        this.minIntervalNanos = minIntervalNanos.coerceAtLeast(0L)
        this.keepCondition = keepCondition
        // Throttle state is cleared whenever the analysis consumer changes.
        feedGate.reset()
        updateRunState()
    }

    private fun updateRunState() {
        if (!feedEnabled) {
            stopFrameListener()
            return
        }
        // Either consumer needs the registration; feedEnabled false overrides both, as checked
        // above.
        val shouldListen = frameListener != null || onRawYuvFrameListener != null
        if (!shouldListen) {
            stopFrameListener()
        } else {
            startFrameListener()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reattaching here restores what onDetachedFromWindow removed.
        attachSurface()
        updateRunState()
    }

    override fun onDetachedFromWindow() {
        // The frame listener is stopped before the surface is removed and before the framework
        // detach runs.
        stopFrameListener()
        detachSurface()
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = textureView.measuredWidth
        val h = textureView.measuredHeight
        val parentW = right - left
        val parentH = bottom - top
        // The child can be larger than this view when rotated: parent 1600x900 with a 90° turn
        // gives child 900x1600, so childLeft = 350 and childTop = -350, and after rotating about
        // its centre it covers the parent exactly.
        val childLeft = (parentW - w) / 2
        val childTop = (parentH - h) / 2
        textureView.layout(childLeft, childTop, childLeft + w, childTop + h)
        // Keep rotation pivot centered on the child view
        textureView.pivotX = w / 2f
        textureView.pivotY = h / 2f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val ratio = desiredAspectRatio
        if (ratio == null || ratio <= 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Sizes are taken regardless of spec mode; a zero size (as with UNSPECIFIED) falls back to
        // the default measure.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        val maxHeight = MeasureSpec.getSize(heightMeasureSpec)
        if (maxWidth == 0 || maxHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Fit the largest rectangle with the desired ratio into the available space,
        // preferring the full width.
        val widthForGivenHeight = (maxHeight * ratio).roundToInt()
        val heightForGivenWidth = (maxWidth / ratio).roundToInt()
        val finalW: Int
        val finalH: Int
        if (heightForGivenWidth <= maxHeight) {
            finalW = maxWidth
            finalH = heightForGivenWidth
        } else {
            finalH = maxHeight
            finalW = widthForGivenHeight
        }
        // Measure child BEFORE its rotation is applied so we set swapped sizes when rotated
        val childAngle = displayRotationDegrees
        // True for any angle that is not a multiple of 180, such as 90, -90 or 270, and also 45.
        val isQuarter = (childAngle % 180f) != 0f
        val childW = if (isQuarter) finalH else finalW
        val childH = if (isQuarter) finalW else finalH
        textureView.measure(
            MeasureSpec.makeMeasureSpec(childW, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(childH, MeasureSpec.EXACTLY)
        )
        // The listener below runs on every measure pass, so hosts can receive the same size more
        // than once.
        setMeasuredDimension(finalW, finalH)
        // Notify host of the measured size
        onMeasuredSizeListener?.invoke(finalW, finalH)
    }

    fun setDesiredAspectRatio(ratio: Float?) {
        desiredAspectRatio = ratio
        requestLayout()
    }

    private fun attachSurface() {
        val surf = surface ?: return
        if (!surf.isValid) return
        if (!feedEnabled) return
        // Surface-reported sizes win; measured size is only a fallback before the texture reports
        // its own.
        val width = if (surfaceWidth > 0) surfaceWidth else measuredWidth
        val height = if (surfaceHeight > 0) surfaceHeight else measuredHeight
        if (width <= 0 || height <= 0) return
        // Failures from the stream manager are swallowed; the next trigger tries again.
        runCatching {
            streamManager.putCameraStreamSurface(
                ComponentIndexType.LEFT_OR_MAIN,
                surf,
                width,
                height,
                previewScaleType
            )
        }
    }

    private fun detachSurface() {
        val surf = surface ?: return
        // Only unregisters; the Surface object itself is released in onSurfaceTextureDestroyed.
        runCatching { streamManager.removeCameraStreamSurface(surf) }
    }

    private fun startFrameListener() {
        if (cameraFrameListener != null) {
            return
        }
        cameraFrameListener = CameraFrameListener { data, offset, length, width, height, format ->
            if (width <= 0 || height <= 0) return@CameraFrameListener
            val timestamp = SystemClock.elapsedRealtimeNanos()
            // Recorded before any gating, so cb_fps counts every valid callback.
            recordCallback(timestamp)
            onRawYuvFrameListener?.let { listener ->
                if (rawYuvGate.tryPass(timestamp, 25_000_000L)) {
                    listener(
                        PreviewRawYuvFrame(
                            data = data,
                            offset = offset,
                            width = width,
                            height = height,
                            rowStride = width,
                            capturedAtNs = timestamp
                        )
                    )
                }
            }
            frameListener?.let { listener ->
                val shouldDrop = keepCondition?.invoke() == false
                if (shouldDrop) {
                    backpressureDropCount++
                    logStats(timestamp, width, height)
                    return@let
                }
                if (!feedGate.tryPass(timestamp, minIntervalNanos)) {
                    gateDropCount++
                    logStats(timestamp, width, height)
                    return@let
                }
                emittedCount++
                val frame = PreviewYuvFrame(
                    data = data,
                    width = width,
                    height = height,
                    rowStride = width,
                    capturedAtNs = timestamp,
                    analysisData = data,
                    analysisOffset = offset,
                    analysisWidth = width,
                    analysisHeight = height,
                    analysisRowStride = width
                )
                listener.invoke(frame)
                // Stats are logged only from this branch, so with only the raw consumer set
                // nothing is logged.
                logStats(timestamp, width, height)
            }
        }
        runCatching {
            streamManager.addFrameListener(
                ComponentIndexType.LEFT_OR_MAIN,
                FrameFormat.NV21,
                cameraFrameListener
            )
        }.onFailure { cameraFrameListener = null }
    }

    private fun stopFrameListener() {
        cameraFrameListener?.let { listener ->
            runCatching { streamManager.removeFrameListener(listener) }
        }
        cameraFrameListener = null
    }

    private fun recordCallback(nowNanos: Long) {
        if (windowStartNanos == 0L) {
            windowStartNanos = nowNanos
        }
        if (lastCallbackNanos > 0) {
            val gap = nowNanos - lastCallbackNanos
            if (gap > maxCallbackGapNanos) {
                maxCallbackGapNanos = gap
            }
            // Example: a 150,000,000 ns gap meets the 100 ms threshold and logs "150.0".
            if (gap >= GAP_THRESHOLD_NANOS) {
                Log.w(SLOW_TAG, "callback_gap_ms=${"%.1f".format(gap / 1_000_000f)}")
            }
        }
        lastCallbackNanos = nowNanos
        frameCount += 1
    }

    private fun logStats(nowNanos: Long, srcWidth: Int, srcHeight: Int) {
        if (windowStartNanos == 0L) return
        val elapsedNanos = nowNanos - windowStartNanos
        if (elapsedNanos < NANOS_PER_SECOND) return
        // Example: 30 callbacks over 1.2 s give perSecond = 1/1.2 and cb_fps 25.0.
        val perSecond = NANOS_PER_SECOND.toFloat() / elapsedNanos
        val receivedFps = frameCount * perSecond
        val sentFps = emittedCount * perSecond
        val maxGapMs = maxCallbackGapNanos / 1_000_000f
        // Logged alongside so the source size can be compared with what FrameScaler reports for
        // it.
        val inputSize = FrameScaler.instance.computeInputSize(srcWidth, srcHeight)
        val inW = inputSize.width
        val inH = inputSize.height
        Log.i(
            PERF_TAG,
            "src=${srcWidth}x${srcHeight} in=${inW}x${inH} " +
                "cb_fps=${"%.1f".format(receivedFps)} " +
                "emit_fps=${"%.1f".format(sentFps)} " +
                "gate_drop=$gateDropCount " +
                "backpressure_drop=$backpressureDropCount " +
                "cb_gap_max_ms=${"%.1f".format(maxGapMs)}"
        )
        // lastCallbackNanos is not reset, so gaps spanning two windows are still measured.
        windowStartNanos = nowNanos
        frameCount = 0
        emittedCount = 0
        gateDropCount = 0
        backpressureDropCount = 0
        maxCallbackGapNanos = 0L
    }

    companion object {
        private const val PERF_TAG = "TrackingFeedPerf"
        private const val SLOW_TAG = "TrackingFeedSlow"
        private const val NANOS_PER_SECOND = 1_000_000_000L
        private const val GAP_THRESHOLD_NANOS = 100_000_000L // 100 ms
    }
}
