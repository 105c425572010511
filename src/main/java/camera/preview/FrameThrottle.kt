package camera.preview

/**
 * Lets a frame through when at least minIntervalNs has passed since the last frame it let through.
 * The first frame after creation or reset always passes.
 */
class FrameThrottle {
    private var lastPassNs: Long? = null

    fun tryPass(nowNs: Long, minIntervalNs: Long): Boolean {
        val last = lastPassNs
        if (last != null && nowNs - last < minIntervalNs) return false
        lastPassNs = nowNs
        return true
    }

    fun reset() {
        lastPassNs = null
    }
}
