package app.diagnostics

import android.content.Context
import android.os.SystemClock
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlin.text.Charsets

/**
 * Writes one trace file per session, with one line per record. All writer and counter state is
 * guarded by lock.
 */
internal object TraceRecorder {
    private val lock = Any()
    private const val FLUSH_RECORD_COUNT = 16
    private const val FLUSH_INTERVAL_MS = 500L
    private const val SYNC_RECORD_COUNT = 32
    private const val SYNC_INTERVAL_MS = 1_000L

    /**
     * Volatile because it is written and read without holding lock.
     */
    @Volatile private var appContext: Context? = null
    // Set through setOutputDirectory; null keeps the default folder.
    @Volatile private var outputDirectory: String? = null
    private var fileStream: FileOutputStream? = null
    private var writer: BufferedWriter? = null
    private var sessionId: String? = null
    private var traceFile: File? = null
    private var syncEnabled: Boolean = false
    private var recordsSinceFlush: Int = 0
    private var recordsSinceSync: Int = 0
    private var lastFlushMs: Long = 0L
    private var lastSyncMs: Long = 0L

    fun setAppContext(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Returns the folder set through setOutputDirectory, else null until setAppContext has run. Uses
     * internal filesDir when app-specific external storage is unavailable.
     */
    fun getTraceDirectory(): File? {
        outputDirectory?.let { return File(it) }
        val context = appContext ?: return null
        return context.getExternalFilesDir("follow_traces")
            ?: File(context.filesDir, "follow_traces")
    }

    /**
     * Reopening the current session returns its file without truncating it. Any other id first
     * closes the open writer. FileOutputStream without append then truncates a file left over from
     * an earlier session of the same name.
     */
    fun openSession(sessionId: String, durable: Boolean = false): File? {
        synchronized(lock) {
            if (this.sessionId == sessionId && writer != null) {
                return traceFile
            }
            closeWriter()
            val dir = getTraceDirectory() ?: return null
            if (!dir.exists() && !dir.mkdirs()) {
                return null
            }
            val file = File(dir, "${sessionId}.trace")
            val stream = FileOutputStream(file)
            fileStream = stream
            writer = BufferedWriter(OutputStreamWriter(stream, Charsets.UTF_8), 8192)
            this.sessionId = sessionId
            traceFile = file
            // When durable is true, appendRecord also forces data to the device with fd.sync.
            syncEnabled = durable
            recordsSinceFlush = 0
            recordsSinceSync = 0
            lastFlushMs = SystemClock.elapsedRealtime()
            lastSyncMs = lastFlushMs
            return file
        }
    }

    /**
     * Points later sessions at outputDirectory (null restores the default folder) and returns the
     * open session's file, if any.
     */
    fun setOutputDirectory(outputDirectory: String?): File? {
        this.outputDirectory = outputDirectory
        synchronized(lock) {
            return traceFile
        }
    }

    /**
     * Records are dropped silently while no session is open.
     */
    fun appendRecord(record: String) {
        synchronized(lock) {
            val activeWriter = writer ?: return
            activeWriter.append(record)
            activeWriter.newLine()
            recordsSinceFlush += 1
            recordsSinceSync += 1

            val nowMs = SystemClock.elapsedRealtime()
            // Event records are flushed (and synced when durable) right away.
            val isEvent = record.contains("kind=event")
            // Otherwise the writer flushes every 16 records or after 500 ms, whichever comes
            // first. The time check only runs when a record arrives, so an idle writer keeps its
            // buffer.
            if (isEvent || recordsSinceFlush >= FLUSH_RECORD_COUNT || nowMs - lastFlushMs >= FLUSH_INTERVAL_MS) {
                activeWriter.flush()
                recordsSinceFlush = 0
                lastFlushMs = nowMs
            }
            // Sync is costlier than flush, so it runs at half the rate: every 32 records or after
            // 1 s.
            if (syncEnabled && (isEvent || recordsSinceSync >= SYNC_RECORD_COUNT || nowMs - lastSyncMs >= SYNC_INTERVAL_MS)) {
                // A failed sync is ignored, and the counters still reset.
                runCatching { fileStream?.fd?.sync() }
                recordsSinceSync = 0
                lastSyncMs = nowMs
            }
        }
    }

    // Called with [lock] held.
    fun closeWriter() {
        // The order matters: the buffer is flushed into the stream, the stream is synced, then the
        // writer is closed before the stream. Each step is wrapped so one failure does not skip
        // the rest.
        runCatching { writer?.flush() }
        runCatching { fileStream?.fd?.sync() }
        runCatching { writer?.close() }
        runCatching { fileStream?.close() }
        fileStream = null
        writer = null
        sessionId = null
        traceFile = null
        syncEnabled = false
        recordsSinceFlush = 0
        recordsSinceSync = 0
        lastFlushMs = 0L
        lastSyncMs = 0L
    }

    // Closes the session when it matches (or when no id is given) and returns its trace file;
    // otherwise leaves the current session open and returns its file.
    fun closeSession(expectedSessionId: String? = null): File? {
        synchronized(lock) {
            // A null id closes whatever session is open.
            if (expectedSessionId == null || expectedSessionId == sessionId) {
                val closedFile = traceFile
                closeWriter()
                return closedFile
            }
            return traceFile
        }
    }
}
