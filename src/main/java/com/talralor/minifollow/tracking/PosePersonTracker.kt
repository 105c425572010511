/*
 * Turns camera preview YUV frames into pose-based person boxes, running ML Kit pose detection on
 * one background worker thread. On the caller's thread, submitFrame crops and scales each frame
 * into a pooled NV21 buffer and places it in a one-slot mailbox, then signals a conflated channel.
 * processLoop, launched on the first successful enqueue, takes only the newest frame and runs
 * processFrame and runPoseInference. runPoseInference maps the estimated box back to source-frame
 * coordinates, feeds the tracker and cropper, and publishes results through StateFlows. The crop
 * region it stores is the one the next submitFrame uses, and perf counters shared by both threads
 * are guarded by counterLock.
 */
package com.talralor.minifollow.tracking

import android.graphics.Bitmap
import android.os.Build
import android.os.Debug
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.pose.PoseDetection
import com.google.mlkit.vision.pose.PoseDetector
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions
import camera.preview.PreviewYuvFrame
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Each instance owns a worker thread and coroutine scope that stay alive until shutdown, which
 * also stops the executor.
 */
class PosePersonTracker {

    /**
     * Built from volatile fields read one at a time without a lock, so the values in one snapshot
     * can come from different measurements; both deltas stay null until two readings exist.
     */
    data class TrackerTelemetry(
        val sourceFrameAtNs: Long,
        val sourceDeltaMs: Float?,
        val inferenceDurationNs: Long,
        val measurementAtNs: Long,
        val measurementDeltaMs: Float?,
        val measurementSequence: Long,
        val inputWidth: Int,
        val inputHeight: Int
    )

    /**
     * data holds a width x height NV21 image taken from bufferPool. sourceFrameWidth/Height and
     * cropRegion describe the analysis frame the image was cut from, so a detected box can be
     * mapped back to it.
     */
    private data class FrameData(
        val data: ByteArray,
        val width: Int,
        val height: Int,
        val sourceFrameWidth: Int,
        val sourceFrameHeight: Int,
        val cropRegion: TrackingCropRegion,
        val capturedAtNs: Long,
        // Optional callback that hands the data buffer back to the buffer
        // pool once the frame is done.
        val release: (() -> Unit)?
    )

    /**
     * A SupervisorJob keeps a failure in one launched coroutine, such as the warm-up, from
     * cancelling the frame loop.
     */
    private val job = SupervisorJob()
    /**
     * Every coroutine in scope runs on this single daemon thread, so warm-up and frame processing
     * never run in parallel, though they can interleave at suspension points such as await.
     */
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "PoseTracker").apply { isDaemon = true }
    }
    private val scope = CoroutineScope(job + executor.asCoroutineDispatcher())

    /**
     * Stays 0 until a full second of successfully processed frames has elapsed, and drops back to
     * 0 after a second with no frames.
     */
    private val _fps = MutableStateFlow(0f)
    val fps: StateFlow<Float> = _fps.asStateFlow()

    /**
     * Set to null whenever an inference yields no tracked box.
     */
    private val _personFrames = MutableStateFlow<TrackerFrameSample?>(null)
    val personFrames: StateFlow<TrackerFrameSample?> = _personFrames.asStateFlow()

    private val _telemetry = MutableStateFlow<TrackerMeasurementSample?>(null)
    val telemetry: StateFlow<TrackerMeasurementSample?> = _telemetry.asStateFlow()

    /**
     * Buffers acquired in submitFrame go back through FrameData.release on every path: failed
     * resample, replacement in the slot, failed send, after processing, or at shutdown.
     */
    private val bufferPool = BufferPool(capacity = 3)
    private val cropScaler = Nv21CropScaler()
    private val cropper = TrackingCropper()

    // Perf instrumentation state, guarded by counterLock and logged once a
    // second.
    private val counterLock = Any()
    /**
     * Zero means no perf window is open; the first enqueued or processed frame starts one.
     */
    private var windowStartNs = 0L
    private var framesEnqueued = 0
    private var processedCount = 0
    private var replacedCount = 0
    private var sendFailCount = 0
    private var missCount = 0
    /**
     * roiCount counts processed frames whose crop was not the full frame.
     */
    private var roiCount = 0

    private var resampleCount = 0
    private var resampleTotalNs = 0L
    private var resampleMaxNs = 0L

    private var inferenceTotalNs = 0L
    private var inferenceMaxNs = 0L
    private var workerCpuTotalNs = 0L
    private var e2eTotalNs = 0L
    private var e2eMaxNs = 0L
    private var slowFrameCount = 0
    private var idleTimeoutCount = 0
    // GC count baseline sampled at the start of each window; each perf line
    // prints the delta against it.
    private var gcCountBaseline = -1L

    private companion object {
        const val TAG_PERF = "PoseTrackPerf"
        const val TAG_SLOW = "PoseTrackSlow"
        const val NANOS_PER_SECOND = 1_000_000_000L
        // Slow-frame thresholds: an absolute floor plus a ratio against the
        // rolling p50.
        const val SLOW_INFERENCE_NS = 120_000_000L
        /**
         * Example: with a rolling p50 of 60 ms, a 140 ms inference clears the 120 ms floor but not
         * 2.5 x 60 = 150 ms, so it is not slow; a 160 ms inference is slow.
         */
        const val SLOW_RATIO = 2.5f
        const val SLOW_E2E_NS = 220_000_000L
        /**
         * Capacity of the inference ring; percentiles therefore cover the last 128 inferences, not
         * just the current log window.
         */
        const val WINDOW_SIZE = 128
        // Timeout (ms) for waiting on a frame signal; also bounds each
        // warm-up inference.
        const val IDLE_TIMEOUT_MS = 800L

        /**
         * Lives in the companion, so the device line is logged once per process rather than once
         * per instance.
         */
        @Volatile private var setupLogged = false
    }

    // Rolling ring of recent inference durations for percentile reporting.
    private val inferenceRing = LongArray(WINDOW_SIZE)
    // Baseline p50 from the previously logged window, consulted by slow-frame
    // detection and by the slow-frame log line.
    private var rollingP50Ns = 0L
    /**
     * Slot for the next write; it wraps to 0 after 127, overwriting the oldest sample.
     */
    private var inferenceRingIndex = 0
    private var inferenceRingCount = 0

    /**
     * Non-positive durations are skipped. The count stops at WINDOW_SIZE, so the snapshot knows
     * how many slots hold real samples.
     */
    private fun recordInference(ns: Long) {
        if (ns <= 0L) return
        inferenceRing[inferenceRingIndex] = ns
        inferenceRingIndex = (inferenceRingIndex + 1) % WINDOW_SIZE
        if (inferenceRingCount < WINDOW_SIZE) inferenceRingCount++
    }

    /**
     * Writes start at slot 0, so before the ring fills, the first n entries are exactly the
     * samples. The copy is sorted and indexed directly: for n = 128, p50 = sorted[64] and p95 =
     * sorted[121]; for n = 1, both are the single sample.
     */
    private val inferenceRingSnapshot: Pair<Long, Long>
        get() {
            val n = inferenceRingCount
            if (n <= 0) return 0L to 0L
            val sorted = LongArray(n)
            System.arraycopy(inferenceRing, 0, sorted, 0, n)
            sorted.sort()
            val p50 = sorted[n / 2]
            val p95 = sorted[(n * 95 / 100).coerceAtMost(n - 1)]
            return p50 to p95
        }

    private fun logDeviceOnce() {
        if (setupLogged) return
        setupLogged = true
        val sdk = Build.VERSION.SDK_INT
        // SOC_MANUFACTURER and SOC_MODEL exist only from API 31, so older devices report
        // Build.HARDWARE instead.
        val socId = if (sdk >= 31) "${Build.SOC_MANUFACTURER}/${Build.SOC_MODEL}" else Build.HARDWARE
        val cores = Runtime.getRuntime().availableProcessors()
        val abi = Build.SUPPORTED_ABIS.firstOrNull() ?: "?"
        Log.i(
            TAG_PERF,
            "device=${Build.MANUFACTURER}/${Build.MODEL} soc=$socId sdk=$sdk cores=$cores abi=$abi" +
                " target_fps=${"%.1f".format(FrameScaler.instance.baseThreshold)}"
        )
    }

    /**
     * Exceptions from the release callback are swallowed, so a failing pool return cannot break
     * the loop or shutdown.
     */
    private fun releaseFrame(frame: FrameData) {
        runCatching { frame.release?.invoke() }
    }

    /**
     * Created lazily by getDetector and cleared in shutdown; volatile because shutdown may run on
     * a different thread than the worker.
     */
    @Volatile private var detector: PoseDetector? = null
    /**
     * Set on the first successful enqueue and cleared in processLoop's finally, so a later enqueue
     * launches a new loop.
     */
    @Volatile private var frameLoopStarted = false

    /**
     * Serializes getAndSet on pendingFrame between the producer and the worker.
     */
    private val slotLock = Any()
    /**
     * One-slot mailbox holding the newest frame; a newer frame replaces the older one, which is
     * then released.
     */
    private val pendingFrame = AtomicReference<FrameData?>(null)
    /**
     * Carries only wake-up signals. Several sends collapse into one receive, so each wake-up
     * processes at most the newest frame.
     */
    private val frameChannel = Channel<Unit>(Channel.CONFLATED)

    // Boxes flow from trackedBoxFactory.trackBox() into the cropper directly.
    private val trackedBoxFactory = TrackedBoxFactory()

    /**
     * Runs on the worker thread: create the detector, raise priority, then warm up. If creation
     * fails, warm-up is skipped and getDetector tries again on each frame.
     */
    init {
        logDeviceOnce()
        scope.launch {
            val readyDetector = getDetector() ?: return@launch
            runCatching { Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY) }
            warmUpDetector(readyDetector)
        }
    }

    /**
     * Size of the scaled inference input for the frame being processed; reset to 0 by shutdown.
     */
    @Volatile
    var currentInputWidth = 0
        private set

    @Volatile
    var currentInputHeight = 0
        private set

    /**
     * Capture timestamp of the last processed frame; 0 means none yet.
     */
    @Volatile
    private var lastFrameAtNs = 0L

    @Volatile
    private var sourceDeltaMs: Float? = null

    @Volatile
    private var lastInferenceNs = 0L

    @Volatile
    private var lastMeasurementAtNs = 0L

    @Volatile
    private var measurementDeltaMs: Float? = null

    /**
     * Incremented once per completed inference on the worker thread and copied into each telemetry
     * sample.
     */
    @Volatile
    private var measurementSequence = 0L

    /**
     * Written by the worker after each inference and read by submitFrame on the producer thread,
     * so the crop applied to a frame comes from an earlier detection.
     */
    @Volatile
    private var lastCropRegion: TrackingCropRegion? = null

    fun telemetrySnapshot(): TrackerTelemetry = TrackerTelemetry(
        sourceFrameAtNs = lastFrameAtNs,
        sourceDeltaMs = sourceDeltaMs,
        inferenceDurationNs = lastInferenceNs,
        measurementAtNs = lastMeasurementAtNs,
        measurementDeltaMs = measurementDeltaMs,
        measurementSequence = measurementSequence,
        inputWidth = currentInputWidth,
        inputHeight = currentInputHeight
    )

    /**
     * Frames with a non-positive size or a row stride shorter than the width are released and
     * dropped; for example, 640x480 with stride 600 is rejected.
     */
    fun submitFrame(frame: PreviewYuvFrame) {
        val dstW = frame.analysisWidth
        val dstH = frame.analysisHeight
        val stride = frame.analysisRowStride
        if (dstW <= 0 || dstH <= 0 || stride < dstW) {
            runCatching { frame.release?.invoke() }
            return
        }
        // The scaled input size and the buffer size both come from FrameScaler, so the pooled
        // buffer is sized for the scaled image, not for the source frame.
        val scaler = FrameScaler.instance
        val target = scaler.computeInputSize(dstW, dstH)
        val data = bufferPool.acquire(scaler.frameBufferSize(target.width, target.height))
        // The last crop is reused only if it fits the current frame size. After a resolution
        // change, for example from 640x480 to 1280x720, the crop falls back to the full frame.
        val cropRegion = lastCropRegion?.takeIf { it.matchesFrameSize(dstW, dstH) }
            ?: TrackingCropRegion.fromSize(dstW, dstH)

        val resampleStart = SystemClock.elapsedRealtimeNanos()
        try {
            cropScaler.cropScale(
                source = frame.analysisData,
                frameOffset = frame.analysisOffset,
                frameHeight = dstH,
                rowStride = stride,
                cropRegion = cropRegion,
                outWidth = target.width,
                outHeight = target.height,
                output = data
            )
        } catch (e: RuntimeException) {
            // Defensive: a bad frame buffer should not crash the tracker.
            bufferPool.release(data)
            runCatching { frame.release?.invoke() }
            Log.e(
                TAG_PERF,
                "roi_resample_failed src=${dstW}x$dstH roi=${cropRegion.left},${cropRegion.top}," +
                    "${cropRegion.width}x${cropRegion.height}",
                e
            )
            return
        }
        // Resample finished — hand the analysis buffer back right away.
        runCatching { frame.release?.invoke() }

        val resampleElapsed = SystemClock.elapsedRealtimeNanos() - resampleStart
        // Resample time is measured on the producer thread with elapsedRealtimeNanos and reported
        // as resample_avg_ms and resample_max_ms.
        synchronized(counterLock) {
            resampleCount++
            resampleTotalNs += resampleElapsed
            if (resampleElapsed > resampleMaxNs) resampleMaxNs = resampleElapsed
        }

        // The release lambda captures the pooled buffer, so whoever finally drops this FrameData
        // returns that buffer.
        val frameData = FrameData(
            data = data,
            width = target.width,
            height = target.height,
            sourceFrameWidth = dstW,
            sourceFrameHeight = dstH,
            cropRegion = cropRegion,
            capturedAtNs = frame.capturedAtNs,
            release = { bufferPool.release(data) }
        )
        // A rejected frame is released here because the slot never took ownership of it.
        if (!tryEnqueueFrame(frameData)) {
            releaseFrame(frameData)
        }
    }

    /**
     * Lets producers skip resampling while a frame is still waiting; a closed channel also reports
     * false.
     */
    fun isAcceptingFrames(): Boolean {
        if (frameChannel.isClosedForSend) return false
        // CONFLATED: a non-null pendingFrame means the next frame would
        // replace the one still waiting.
        return pendingFrame.get() == null
    }

    /**
     * Cancels the job first so the loop stops, then closes the channel so later enqueues return
     * false. It then frees the pending buffer and detector, resets telemetry and flows to their
     * initial values, and stops the executor. The instance cannot be restarted afterwards.
     */
    fun shutdown() {
        job.cancel()
        runCatching { frameChannel.close() }
        pendingFrame.getAndSet(null)?.let(::releaseFrame)
        detector?.close()
        detector = null
        trackedBoxFactory.release()
        currentInputWidth = 0
        currentInputHeight = 0
        lastFrameAtNs = 0L
        sourceDeltaMs = null
        lastInferenceNs = 0L
        lastMeasurementAtNs = 0L
        measurementDeltaMs = null
        measurementSequence = 0L
        _fps.value = 0f
        _personFrames.value = null
        _telemetry.value = null
        lastCropRegion = null
        cropper.reset()
        bufferPool.clear()
        executor.shutdownNow()
    }

    /**
     * Swaps the frame into the slot under slotLock, updates counters, then releases any replaced
     * frame outside both locks. On a conflated channel, trySend fails only once the channel is
     * closed; compareAndSet then clears the slot only if it still holds this frame, leaving a
     * newer frame in place.
     */
    private fun tryEnqueueFrame(frame: FrameData): Boolean {
        if (frameChannel.isClosedForSend) return false
        val replaced: FrameData?
        synchronized(slotLock) {
            replaced = pendingFrame.getAndSet(frame)
        }
        synchronized(counterLock) {
            if (windowStartNs == 0L) windowStartNs = frame.capturedAtNs
            framesEnqueued++
            if (replaced != null) replacedCount++
        }
        if (replaced != null) releaseFrame(replaced)
        val res = frameChannel.trySend(Unit)
        if (res.isFailure) {
            pendingFrame.compareAndSet(frame, null)
            synchronized(counterLock) { sendFailCount++ }
            return false
        }
        if (!frameLoopStarted) {
            frameLoopStarted = true
            scope.launch { processLoop() }
        }
        return true
    }

    /**
     * Example: a previous capture at 1_000_000_000 ns and now 1_033_000_000 ns give 33.0 ms. The
     * first frame gives null, and a timestamp going backwards gives 0.
     */
    private fun updateSourceDelta(nowNs: Long) {
        val previous = lastFrameAtNs
        sourceDeltaMs = if (previous > 0L) ((nowNs - previous) / 1_000_000f).coerceAtLeast(0f) else null
        lastFrameAtNs = nowNs
    }

    private suspend fun processLoop() {
        runCatching { Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY) }
        // Frame counter for the published FPS value. Uses System.nanoTime
        // for its window.
        var mainWindowFrames = 0
        var mainWindowStartNs = System.nanoTime()
        try {
        while (scope.isActive) {
            // receive returns Unit, so the result is non-null on a signal and null only when the
            // wait times out.
            val signaled = withTimeoutOrNull(IDLE_TIMEOUT_MS) { frameChannel.receive() } != null
            if (!signaled) {
                onIdleTimeout()
                // Reset the FPS value to 0 once a full window passes without
                // frames so a paused stream does not stick at a stale value.
                val nowNs = System.nanoTime()
                if (nowNs - mainWindowStartNs >= NANOS_PER_SECOND) {
                    _fps.value = 0f
                    mainWindowFrames = 0
                    mainWindowStartNs = nowNs
                }
                continue
            }
            // A signal can arrive after its frame was already taken, leaving the slot empty; that
            // wake-up is skipped.
            val frame = synchronized(slotLock) { pendingFrame.getAndSet(null) } ?: continue
            var inferenceOk = false
            try {
                processFrame(frame)
                inferenceOk = true
            } catch (e: CancellationException) {
                releaseFrame(frame)
                throw e
            } catch (e: Throwable) {
                // Recovery is automatic on next frame; do not log per-frame to avoid
                // spam under tight cadence.
            }
            // Failed frames are released as well but are not counted toward FPS.
            releaseFrame(frame)
            if (inferenceOk) {
                mainWindowFrames++
                val nowNs = System.nanoTime()
                val elapsed = nowNs - mainWindowStartNs
                // Once a second, publish an exponentially smoothed FPS value.
                if (elapsed >= NANOS_PER_SECOND) {
                    // Example: 25 frames over 1.05 s give 23.8 fps; with a previous value of 20
                    // the result is 0.3 * 23.8 + 0.7 * 20 ≈ 21.1. The first value, when the
                    // previous one is 0, is published unsmoothed.
                    var instantFps = mainWindowFrames.toFloat() * (1_000_000_000f / elapsed)
                    val prevFps = _fps.value
                    if (prevFps != 0f) {
                        instantFps = 0.3f * instantFps + 0.7f * prevFps
                    }
                    _fps.value = instantFps
                    mainWindowFrames = 0
                    mainWindowStartNs = nowNs
                }
            }
        }
        } catch (e: CancellationException) {
            // Cancellation ends the loop normally.
        } finally {
            // Release any pending frame when the loop ends so its buffer
            // returns to the pool.
            pendingFrame.getAndSet(null)?.let(::releaseFrame)
            frameLoopStarted = false
        }
    }

    private fun onIdleTimeout() {
        synchronized(counterLock) { idleTimeoutCount++ }
        // Logged once per timeout, not per frame.
        Log.w(TAG_PERF, "idle_timeout no_frame_for_ms>=$IDLE_TIMEOUT_MS")
    }

    /**
     * Called with counterLock held from runPoseInference. It returns until at least a second has
     * passed since windowStartNs, then turns counts into rates: for example, 30 processed frames
     * over 1.2 s log proc_fps=25.0.
     */
    private fun logWindow(nowNs: Long, width: Int, height: Int) {
        val elapsed = nowNs - windowStartNs
        if (elapsed < NANOS_PER_SECOND) return
        val k = 1_000_000_000f / elapsed
        val enqFps = framesEnqueued * k
        val procFps = processedCount * k
        val inferAvg = if (processedCount > 0) inferenceTotalNs.toFloat() / processedCount / 1_000_000f else 0f
        val workerAvg = if (processedCount > 0) workerCpuTotalNs.toFloat() / processedCount / 1_000_000f else 0f
        val inferMax = inferenceMaxNs / 1_000_000f
        val resampleAvg = if (resampleCount > 0) resampleTotalNs.toFloat() / resampleCount / 1_000_000f else 0f
        val resampleMax = resampleMaxNs / 1_000_000f
        val e2eAvg = if (processedCount > 0) e2eTotalNs.toFloat() / processedCount / 1_000_000f else 0f
        val e2eMax = e2eMaxNs / 1_000_000f
        // roiCount counts frames whose crop was not the full frame, so this is the fraction of
        // processed frames that used a crop.
        val roiRate = if (processedCount > 0) roiCount.toFloat() / processedCount else 0f
        val (p50, p95) = inferenceRingSnapshot
        // This becomes the baseline for slow-frame checks until the next window is logged.
        rollingP50Ns = p50
        val gcNow = gcCount()
        // -1 means the GC count was unavailable now or at the window start, and is printed as "?".
        val gcDelta = if (gcNow < 0L || gcCountBaseline < 0L) -1L else (gcNow - gcCountBaseline).coerceAtLeast(0L)
        // Ratio of worker CPU time to wall time during inference; for example, 20 ms of CPU over
        // 40 ms of wall time gives 0.50.
        val workerWall = if (inferenceTotalNs > 0L && workerCpuTotalNs > 0L) {
            workerCpuTotalNs.toFloat() / inferenceTotalNs
        } else {
            -1f
        }
        val gcText = if (gcDelta < 0L) "?" else gcDelta.toString()
        Log.i(
            TAG_PERF,
            "in=${width}x$height enq_fps=${"%.1f".format(enqFps)} proc_fps=${"%.1f".format(procFps)}" +
                " replaced=$replacedCount send_fail=$sendFailCount miss=$missCount roi_rate=${"%.2f".format(roiRate)}" +
                " infer_avg_ms=${"%.2f".format(inferAvg)}" +
                " infer_p50_ms=${"%.2f".format(p50 / 1_000_000f)}" +
                " infer_p95_ms=${"%.2f".format(p95 / 1_000_000f)}" +
                " infer_max_ms=${"%.2f".format(inferMax)}" +
                " worker_cpu_avg_ms=${"%.2f".format(workerAvg)}" +
                " worker_cpu_wall=${if (workerWall >= 0f) "%.2f".format(workerWall) else "?"}" +
                " resample_avg_ms=${"%.2f".format(resampleAvg)}" +
                " resample_max_ms=${"%.2f".format(resampleMax)}" +
                " e2e_avg_ms=${"%.2f".format(e2eAvg)}" +
                " e2e_max_ms=${"%.2f".format(e2eMax)}" +
                " slow_frames=$slowFrameCount" +
                " idle_timeouts=$idleTimeoutCount" +
                " gc_delta=$gcText"
        )
        // Resets every counter and moves the GC baseline forward so the next line covers only the
        // next window.
        windowStartNs = nowNs
        gcCountBaseline = gcNow
        framesEnqueued = 0
        processedCount = 0
        replacedCount = 0
        sendFailCount = 0
        missCount = 0
        roiCount = 0
        resampleCount = 0
        resampleTotalNs = 0L
        resampleMaxNs = 0L
        inferenceTotalNs = 0L
        inferenceMaxNs = 0L
        workerCpuTotalNs = 0L
        e2eTotalNs = 0L
        e2eMaxNs = 0L
        slowFrameCount = 0
        idleTimeoutCount = 0
    }

    /**
     * Reads the ART runtime GC counter; a missing or unparsable value yields -1.
     */
    private fun gcCount(): Long {
        return runCatching {
            val raw = Debug.getRuntimeStat("art.gc.gc-count") ?: return -1L
            raw.toLong()
        }.getOrDefault(-1L)
    }

    private fun logSlow(
        reason: String,
        inferNs: Long,
        workerCpuNs: Long,
        e2eNs: Long,
        width: Int,
        height: Int,
        roiApplied: Boolean
    ) {
        val p50 = rollingP50Ns
        val workerWall = if (workerCpuNs > 0L && inferNs > 0L) {
            workerCpuNs.toFloat() / inferNs
        } else {
            -1f
        }
        // Example: a 180 ms inference against a 60 ms p50 prints rel_p50=3.0x; with no baseline
        // yet it prints "?".
        val p50Ratio = if (p50 > 0L) inferNs.toFloat() / p50 else -1f
        Log.w(
            TAG_SLOW,
            "reason=$reason in=${width}x$height roi=$roiApplied" +
                " infer_wall_ms=${"%.1f".format(inferNs / 1_000_000f)}" +
                " infer_cpu_ms=${if (workerCpuNs >= 0L) "%.1f".format(workerCpuNs / 1_000_000f) else "?"}" +
                " worker_cpu_wall=${if (workerWall >= 0f) "%.2f".format(workerWall) else "?"}" +
                " e2e_ms=${"%.1f".format(e2eNs / 1_000_000f)}" +
                " rolling_p50_ms=${"%.1f".format(p50 / 1_000_000f)}" +
                " rel_p50=${if (p50Ratio >= 0f) "%.1fx".format(p50Ratio) else "?"}"
        )
    }

    /**
     * Records the source delta and input size before inference, so telemetry describes the frame
     * being processed.
     */
    private suspend fun processFrame(frame: FrameData) {
        updateSourceDelta(frame.capturedAtNs)
        currentInputWidth = frame.width
        currentInputHeight = frame.height

        val image = InputImage.fromByteArray(
            frame.data,
            frame.width,
            frame.height,
            0,
            InputImage.IMAGE_FORMAT_NV21
        )
        runPoseInference(
            image = image,
            inputWidth = frame.width,
            inputHeight = frame.height,
            workingWidth = frame.sourceFrameWidth,
            workingHeight = frame.sourceFrameHeight,
            cropRegion = frame.cropRegion
        )
    }

    /**
     * Returns the cached detector or builds one in STREAM_MODE. A failed build returns null
     * without caching, so the next call retries.
     */
    private fun getDetector(): PoseDetector? {
        detector?.let { return it }
        val created = runCatching {
            val options = PoseDetectorOptions.Builder()
                .setDetectorMode(PoseDetectorOptions.STREAM_MODE)
                .build()
            PoseDetection.getClient(options)
        }.getOrNull()
        if (created != null) {
            detector = created
        }
        return created
    }

    // Synthetic warm-up: runs the detector on blank frames before any real
    // analysis frame arrives, so the first real frame does not pay the
    // cold-start cost.
    private suspend fun warmUpDetector(detector: PoseDetector) {
        // Any failure ends the warm-up silently; the frame loop still creates or reuses the
        // detector on its own.
        runCatching {
            val bitmap = Bitmap.createBitmap(FrameScaler.MIN_WIDTH, FrameScaler.MIN_HEIGHT, Bitmap.Config.RGB_565)
            try {
                val image = InputImage.fromBitmap(bitmap, 0)
                // Two bitmap passes, each capped at IDLE_TIMEOUT_MS; a timed-out pass is abandoned
                // and its result ignored.
                repeat(2) {
                    withTimeoutOrNull(IDLE_TIMEOUT_MS) { detector.process(image).await() }
                }
            } finally {
                bitmap.recycle()
            }
            // NV21 path: mimic the YUV frame shape used by processFrame.
            val w = FrameScaler.MIN_WIDTH
            val h = FrameScaler.MIN_HEIGHT
            // NV21 holds w*h luma bytes followed by a half-size interleaved chroma plane; for
            // example, a 4x2 image needs 8 + 4 = 12 bytes.
            val size = w * h * 3 / 2
            val bytes = ByteArray(size) { i -> if (i < w * h) 0x00.toByte() else 0x80.toByte() }
            val yuv = InputImage.fromByteArray(bytes, w, h, 0, InputImage.IMAGE_FORMAT_NV21)
            withTimeoutOrNull(IDLE_TIMEOUT_MS) { detector.process(yuv).await() }
        }
    }

    private suspend fun runPoseInference(
        image: InputImage,
        inputWidth: Int,
        inputHeight: Int,
        workingWidth: Int,
        workingHeight: Int,
        cropRegion: TrackingCropRegion
    ) {
        // With no detector the frame returns normally, so it still counts toward FPS but produces
        // no measurement or counters.
        val activeDetector = getDetector() ?: return
        val inferenceStartNs = System.nanoTime()
        // Thread CPU time is sampled around the await; a negative reading from either sample turns
        // the CPU figure into -1.
        val inferenceStartCpuNs = Debug.threadCpuTimeNanos()
        val pose = activeDetector.process(image).await()
        val inferenceEndNs = System.nanoTime()
        val inferenceEndCpuNs = Debug.threadCpuTimeNanos()
        val inferenceDurationNs = inferenceEndNs - inferenceStartNs
        lastInferenceNs = inferenceDurationNs
        val workerCpuNs = if (inferenceStartCpuNs >= 0L && inferenceEndCpuNs >= 0L) {
            (inferenceEndCpuNs - inferenceStartCpuNs).coerceAtLeast(0L)
        } else {
            -1L
        }

        // The gap between consecutive measurements uses elapsedRealtimeNanos; it is null for the
        // first measurement and clamped at 0.
        val previousMeasurementAt = lastMeasurementAtNs
        val measurementAtNs = SystemClock.elapsedRealtimeNanos()
        measurementDeltaMs = if (previousMeasurementAt > 0L) {
            ((measurementAtNs - previousMeasurementAt) / 1_000_000f).coerceAtLeast(0f)
        } else {
            null
        }
        lastMeasurementAtNs = measurementAtNs
        measurementSequence += 1L

        // Millisecond timestamp shared by the tracker and the cropper for this measurement.
        val mapStartMs = SystemClock.elapsedRealtime()
        // The box is estimated in the scaled crop's coordinates, then mapped through the crop
        // region into source-frame coordinates before tracking.
        val rawBox = PoseBoxEstimator.estimateFromPose(
            pose = pose,
            frameWidth = inputWidth,
            frameHeight = inputHeight
        )
        val mappedBox = rawBox?.copy(
            rect = cropRegion.mapLocalRect(rawBox.rect, inputWidth, inputHeight)
        )
        val trackedBox = trackedBoxFactory.trackBox(mappedBox, workingWidth, workingHeight, mapStartMs)
        // The cropper is updated even when no box is tracked, and the crop it returns is stored
        // for the next submitFrame.
        cropper.updateStableCrop(trackedBox?.box, workingWidth, workingHeight, mapStartMs)
        lastCropRegion = cropper.getOrResetCrop(workingWidth, workingHeight)

        if (trackedBox == null) {
            _personFrames.value = null
        } else {
            val frameSample = TrackerFrameSample(
                person = trackedBox.box,
                inputWidth = inputWidth,
                inputHeight = inputHeight,
                frameWidth = workingWidth,
                frameHeight = workingHeight
            )
            _personFrames.value = frameSample
        }
        // Published on every inference, including misses, with person set to null; roiActive tells
        // whether a crop narrowed the input.
        _telemetry.value = TrackerMeasurementSample(
            sequence = measurementSequence,
            person = trackedBox?.box,
            inputWidth = inputWidth,
            inputHeight = inputHeight,
            frameWidth = workingWidth,
            frameHeight = workingHeight,
            sourceFrameAtNs = lastFrameAtNs,
            sourceDeltaMs = sourceDeltaMs,
            measurementAtNs = measurementAtNs,
            measurementDeltaMs = measurementDeltaMs,
            inferenceMs = inferenceDurationNs / 1_000_000f,
            roiActive = !cropRegion.isFullFrame
        )

        val nowNs = measurementAtNs
        // End-to-end time runs from the frame's capture timestamp to the measurement and is
        // clamped at zero.
        val sample = (nowNs - lastFrameAtNs).coerceAtLeast(0L)
        // Slow-frame decision under lock; the Log.w happens outside the
        // synchronized block so a slow logcat write does not extend it.
        var pendingSlowReason: String? = null
        synchronized(counterLock) {
            // Opens the window here if no enqueue has opened one yet.
            if (windowStartNs == 0L) {
                windowStartNs = nowNs
                gcCountBaseline = gcCount()
            }
            processedCount++
            if (trackedBox == null) missCount++
            if (!cropRegion.isFullFrame) roiCount++
            inferenceTotalNs += inferenceDurationNs
            if (workerCpuNs >= 0L) workerCpuTotalNs += workerCpuNs
            if (inferenceDurationNs > inferenceMaxNs) inferenceMaxNs = inferenceDurationNs
            e2eTotalNs += sample
            if (sample > e2eMaxNs) e2eMaxNs = sample
            // Push current sample into the ring before slow-frame detection.
            recordInference(inferenceDurationNs)
            // The check uses the p50 from the last logged window, not the ring that was just
            // updated.
            val currentP50 = rollingP50Ns
            // Two slow signals: (a) inference outlier vs. the rolling p50,
            // (b) end-to-end overrun well beyond the inference time.
            val isInferSlow = inferenceDurationNs >= SLOW_INFERENCE_NS &&
                (currentP50 <= 0L || inferenceDurationNs >= (currentP50 * SLOW_RATIO).toLong())
            // Example: a 100 ms inference with a 230 ms end-to-end time meets both 230 ≥ 220 and
            // 230 ≥ 160, so it is slow for "e2e". The inference reason wins when both apply.
            val isE2eSlow = sample >= SLOW_E2E_NS &&
                sample >= inferenceDurationNs + 60_000_000L
            pendingSlowReason = when {
                isInferSlow -> "inference"
                isE2eSlow -> "e2e"
                else -> null
            }
            if (pendingSlowReason != null) slowFrameCount++
            logWindow(nowNs, inputWidth, inputHeight)
        }
        val slowReason = pendingSlowReason
        // The slow-frame line is written after the lock is released.
        if (slowReason != null) {
            logSlow(
                reason = slowReason,
                inferNs = inferenceDurationNs,
                workerCpuNs = workerCpuNs,
                e2eNs = sample,
                width = inputWidth,
                height = inputHeight,
                roiApplied = !cropRegion.isFullFrame
            )
        }
    }

}
