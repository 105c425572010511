/*
 * Chooses which region of each frame to crop for person tracking. updateStableCrop is fed each
 * frame's detection: a person yields a fresh crop centred on them, while a missing person keeps
 * the old crop for up to staleAfterMs, or until the frame size changes. getOrResetCrop then gives
 * that crop, or the full frame when no crop exists or it was built for another size. Both share
 * lastCrop and stableSinceMs, and reset clears them.
 */
package com.talralor.minifollow.tracking

import kotlin.math.ceil
import kotlin.math.floor

internal class TrackingCropper() {
    private var lastCrop: TrackingCropRegion? = null
    /**
     * Start of the current run of person-less frames; null while a person is seen or no crop is
     * held.
     */
    private var stableSinceMs: Long? = null

    fun getOrResetCrop(frameWidth: Int, frameHeight: Int): TrackingCropRegion {
        val crop = lastCrop?.takeIf { it.matchesFrameSize(frameWidth, frameHeight) }
        if (crop != null) return crop
        // Dropping a crop built for another frame size keeps it from coming back if that size
        // returns.
        lastCrop = null
        return TrackingCropRegion.fromSize(frameWidth, frameHeight)
    }

    // Builds a crop centred on the person, scaled so the person fills about `aspectThreshold` of its height.
    private fun cropFor(person: PersonBox, frameWidth: Int, frameHeight: Int): TrackingCropRegion {
        if (frameWidth <= 0 || frameHeight <= 0) return TrackingCropRegion.fromSize(frameWidth, frameHeight)
        val bodyHeightRatio = person.height / frameHeight.toFloat()
        // A person already at least aspectThreshold of the frame height gets the whole frame.
        if (bodyHeightRatio >= aspectThreshold) {
            return TrackingCropRegion.fromSize(frameWidth, frameHeight)
        }
        // E.g. a 1920x1080 frame with a 270-px person gives ratio 0.25 and scale about 0.347, so
        // the crop is about 667x375; the lower bound keeps it at least 2 pixels wide.
        val scale = (bodyHeightRatio / aspectThreshold).coerceIn(
            minimumValue = 2f / frameWidth.toFloat(),
            maximumValue = 1f
        )
        val halfWidth = frameWidth * scale * 0.5f
        val halfHeight = frameHeight * scale * 0.5f
        // Clamping the centre keeps the crop inside the frame, so near an edge it shifts instead
        // of shrinking.
        val centerX = person.center.x.coerceIn(halfWidth, frameWidth - halfWidth)
        val centerY = person.center.y.coerceIn(halfHeight, frameHeight - halfHeight)
        return alignCrop(
            left = floor(centerX - halfWidth).toInt(),
            top = floor(centerY - halfHeight).toInt(),
            right = ceil(centerX + halfWidth).toInt(),
            bottom = ceil(centerY + halfHeight).toInt(),
            frameWidth = frameWidth,
            frameHeight = frameHeight
        )
    }

    // Clamps the crop to the frame and snaps its edges to even coordinates.
    private fun alignCrop(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        frameWidth: Int,
        frameHeight: Int
    ): TrackingCropRegion {
        val minWidth = 2
        val minHeight = 2
        // Left and top leave room for the 2-pixel minimum, and right and bottom stay at least 2
        // past them unless the frame is smaller.
        var alignedLeft = left.coerceIn(0, (frameWidth - minWidth).coerceAtLeast(0))
        var alignedTop = top.coerceIn(0, (frameHeight - minHeight).coerceAtLeast(0))
        var alignedRight = right.coerceIn((alignedLeft + minWidth).coerceAtMost(frameWidth), frameWidth)
        var alignedBottom = bottom.coerceIn((alignedTop + minHeight).coerceAtMost(frameHeight), frameHeight)

        // An odd edge is pushed one pixel outward while inside the frame; when an odd right or
        // bottom already sits on the frame edge, the opposite edge moves out instead, so the crop
        // only grows.
        if ((alignedLeft and 1) != 0) {
            if (alignedLeft > 0) {
                alignedLeft -= 1
            } else if (alignedRight < frameWidth) {
                alignedRight += 1
            }
        }
        if ((alignedTop and 1) != 0) {
            if (alignedTop > 0) {
                alignedTop -= 1
            } else if (alignedBottom < frameHeight) {
                alignedBottom += 1
            }
        }
        if ((alignedRight and 1) != 0) {
            if (alignedRight < frameWidth) {
                alignedRight += 1
            } else if (alignedLeft > 0) {
                alignedLeft -= 1
            }
        }
        if ((alignedBottom and 1) != 0) {
            if (alignedBottom < frameHeight) {
                alignedBottom += 1
            } else if (alignedTop > 0) {
                alignedTop -= 1
            }
        }

        val croppedWidth = (alignedRight - alignedLeft).coerceAtLeast(minWidth)
        val croppedHeight = (alignedBottom - alignedTop).coerceAtLeast(minHeight)
        // Returning the fromSize region here makes isFullFrame true for a crop that ends up
        // covering the whole frame.
        if (croppedWidth >= frameWidth && croppedHeight >= frameHeight) {
            return TrackingCropRegion.fromSize(frameWidth, frameHeight)
        }
        return TrackingCropRegion(
            left = alignedLeft,
            top = alignedTop,
            width = croppedWidth,
            height = croppedHeight,
            frameWidth = frameWidth,
            frameHeight = frameHeight
        )
    }

    fun reset() {
        lastCrop = null
        stableSinceMs = null
    }

    // Keeps the last crop for up to `staleAfterMs` without a detected person, then drops it.
    fun updateStableCrop(person: PersonBox?, frameWidth: Int, frameHeight: Int, nowMs: Long) {
        if (person != null) {
            stableSinceMs = null
            lastCrop = cropFor(person, frameWidth, frameHeight)
            return
        }
        val currentCrop = lastCrop
        if (currentCrop == null || !currentCrop.matchesFrameSize(frameWidth, frameHeight)) {
            lastCrop = null
            stableSinceMs = null
            return
        }
        // The first person-less frame starts the clock: a crop first missing its person at 5000 ms
        // is dropped on the first person-less frame at or after 6000 ms.
        val since = stableSinceMs ?: nowMs.also { stableSinceMs = it }
        if (nowMs - since >= staleAfterMs) {
            lastCrop = null
            stableSinceMs = null
        }
    }

    companion object {
        const val aspectThreshold = 0.72f
        const val staleAfterMs = 1_000L
    }
}
