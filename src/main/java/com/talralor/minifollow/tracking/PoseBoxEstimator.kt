/*
 * Turns an ML Kit pose into one person box in frame pixels with a confidence score.
 * estimateFromPose copies the landmarks into observations with clamped likelihoods, and
 * estimateFromObservations drops weak and arm landmarks, then takes the torso path when at least
 * two shoulders or hips remain and the extent path otherwise. Both paths produce a vertical span
 * and a width equal to 12% of that span, which fitBox clamps to the frame and pads. makeBox then
 * treats the width and height as half-extents and shifts the box inside the frame. No state is
 * kept between calls.
 */
package com.talralor.minifollow.tracking

import androidx.compose.ui.geometry.Rect
import com.google.mlkit.vision.pose.Pose
import com.google.mlkit.vision.pose.PoseLandmark
import kotlin.math.max

object PoseBoxEstimator {
    fun estimateFromPose(pose: Pose?, frameWidth: Int, frameHeight: Int): PoseBoxMeasurement? {
        // A null pose gives no measurement.
        if (pose == null) return null

        // Clamping here keeps the later score averages within 0..1.
        val observations = pose.allPoseLandmarks.map {
            PoseLandmarkObservation(
                it.landmarkType,
                it.position.x,
                it.position.y,
                it.inFrameLikelihood.coerceIn(0f, 1f),
            )
        }

        return estimateFromObservations(observations, frameWidth, frameHeight)
    }

    internal fun estimateFromObservations(
        observations: List<PoseLandmarkObservation>,
        frameWidth: Int,
        frameHeight: Int,
    ): PoseBoxMeasurement? {
        // A non-positive frame size or an empty landmark list gives no measurement.
        if (frameWidth <= 0 || frameHeight <= 0 || observations.isEmpty()) return null

        // Keep only reliable landmarks (all of them if none is reliable) and ignore the arms,
        // so that pointing arms do not move the box.
        val reliable = observations.filter { it.likelihood >= LandmarkReliabilityThreshold }
        // If every landmark is below 0.45, all of them are kept so a weak detection still yields a
        // box.
        val body = (if (reliable.isNotEmpty()) reliable else observations)
            .filterNot { it.type.isHandLandmark() }

        // Empty only when every remaining landmark is an arm point.
        if (body.isEmpty()) return null

        val torso = body.filter { it.type.isTorsoLandmark() }
        // Two torso points are enough, for example both shoulders when the hips are out of frame.
        return if (torso.size >= 2) {
            estimateFromTorso(body, torso, frameWidth, frameHeight)
        } else {
            estimateFromExtent(body, frameWidth, frameHeight)
        }
    }

    /**
     * Spans the full vertical extent and the horizontal midpoint of the given landmarks, and
     * scores the box by their mean likelihood.
     */
    fun estimateFromExtent(
        body: List<PoseLandmarkObservation>,
        frameWidth: Int,
        frameHeight: Int,
    ): PoseBoxMeasurement? {
        // Without enough torso landmarks, the box follows the extent of the remaining landmarks.
        var minX = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY
        var minY = Float.POSITIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY
        var score = 0f
        var count = 0

        for (landmark in body) {
            minX = minOf(minX, landmark.x)
            maxX = maxOf(maxX, landmark.x)
            minY = minOf(minY, landmark.y)
            maxY = maxOf(maxY, landmark.y)
            score += landmark.likelihood.coerceIn(0f, 1f)
            count++
        }

        // Reached only when body is empty.
        if (count == 0) return null

        // Example: landmarks with y from 100 to 500 give a span of 400 and fixedWidth 48, which
        // makeBox uses as a half-width, so the box is 96 px wide.
        return fitBox(
            centerX = (minX + maxX) * 0.5f,
            minY = minY,
            maxY = maxY,
            fixedWidth = max(1f, maxY - minY) * FixedWidthRatio,
            score = (score / count).coerceIn(0f, 1f),
            frameWidth = frameWidth,
            frameHeight = frameHeight,
        )
    }

    /**
     * Builds the span from the top of the face or torso down to the lowest knee or ankle or the
     * torso bottom, with margins scaled by torso height.
     */
    fun estimateFromTorso(
        body: List<PoseLandmarkObservation>,
        torso: List<PoseLandmarkObservation>,
        frameWidth: Int,
        frameHeight: Int,
    ): PoseBoxMeasurement {
        val torsoMinX = torso.minOf { it.x }
        val torsoMaxX = torso.maxOf { it.x }
        val torsoMinY = torso.minOf { it.y }
        val torsoMaxY = torso.maxOf { it.y }
        // At least 1 px, so a torso with all points at the same y still gets non-zero margins.
        val torsoHeight = max(1f, torsoMaxY - torsoMinY)
        // Use the middle of the shoulders/hips for the horizontal anchor.
        val centerX = (torsoMinX + torsoMaxX) * 0.5f

        val face = body.filter { it.type.isFaceLandmark() }
        val feet = body.filter { it.type.isFootLandmark() }
        // Without face points the head falls back to the top of the torso, and without knees or
        // ankles the bottom falls back to the hips or shoulders.
        val head = if (face.isNotEmpty()) face.minOf { it.y } else torsoMinY
        val ankle = if (feet.isNotEmpty()) feet.maxOf { it.y } else torsoMaxY

        // Example: torso y 100..300 (height 200) and face top 60 give a margin of 36 and minY 24.
        // With no feet, maxY is 300 + 200 * 0.28 = 356.
        val headMargin = torsoHeight * if (face.isNotEmpty()) TopMarginWithFace else TopMarginWithoutFace
        val ankleMargin = if (feet.isNotEmpty()) BottomMarginWithFeet else BottomMarginWithoutFeet
        val minY = head - headMargin
        val maxY = ankle + torsoHeight * ankleMargin
        val fixedWidth = max(1f, maxY - minY) * FixedWidthRatio

        // The score is the mean likelihood over all body landmarks, and makeBox clamps it again.
        return fitBox(
            centerX = centerX,
            minY = minY,
            maxY = maxY,
            fixedWidth = fixedWidth,
            score = body.sumOf { it.likelihood.toDouble() }.toFloat() / body.size,
            frameWidth = frameWidth,
            frameHeight = frameHeight,
        )
    }

    /**
     * Clamps the span to the frame height, pads it by 3% above and 6% below, and passes makeBox
     * the center and half of the padded height.
     */
    fun fitBox(
        centerX: Float,
        minY: Float,
        maxY: Float,
        fixedWidth: Float,
        score: Float,
        frameWidth: Int,
        frameHeight: Int,
    ): PoseBoxMeasurement {
        val safeTop = minY.coerceIn(0f, frameHeight.toFloat())
        // Using safeTop as the lower bound keeps the bottom at or below the top, so the height is
        // never negative.
        val safeMaxY = maxY.coerceIn(safeTop, frameHeight.toFloat())
        val height = max(1f, safeMaxY - safeTop)
        // Example: a span of 24..356 (height 332) pads to 14.04..375.92, giving a center of 194.98
        // and a half-height of 180.94.
        val expandedTop = (safeTop - height * TopExpansion).coerceIn(0f, frameHeight.toFloat())
        val expandedBottom = (safeMaxY + height * BottomExpansion).coerceIn(
            expandedTop,
            frameHeight.toFloat(),
        )
        return makeBox(
            centerX = centerX,
            centerY = (expandedTop + expandedBottom) * 0.5f,
            width = fixedWidth,
            height = max(0.5f, (expandedBottom - expandedTop) * 0.5f),
            score = score,
            frameWidth = frameWidth,
            frameHeight = frameHeight,
        )
    }

    /**
     * width and height are half-extents of at least 0.5. The center is shifted so the box fits
     * inside the frame, and edges are clipped when the box is larger than the frame.
     */
    fun makeBox(
        centerX: Float,
        centerY: Float,
        width: Float,
        height: Float,
        score: Float,
        frameWidth: Int,
        frameHeight: Int,
    ): PoseBoxMeasurement {
        val halfWidth = width.coerceAtLeast(0.5f)
        val halfHeight = height.coerceAtLeast(0.5f)
        // Example: frameWidth 40 and halfWidth 30 give maxX -10, raised to 30. The center is
        // pinned at 30, and the right edge of 60 is clipped to 40.
        val maxX = (frameWidth - halfWidth).coerceAtLeast(halfWidth)
        val maxY = (frameHeight - halfHeight).coerceAtLeast(halfHeight)
        val clampedCenterX = centerX.coerceIn(halfWidth, maxX)
        val clampedCenterY = centerY.coerceIn(halfHeight, maxY)
        return PoseBoxMeasurement(
            rect = Rect(
                (clampedCenterX - halfWidth).coerceAtLeast(0f),
                (clampedCenterY - halfHeight).coerceAtLeast(0f),
                (clampedCenterX + halfWidth).coerceAtMost(frameWidth.toFloat()),
                (clampedCenterY + halfHeight).coerceAtMost(frameHeight.toFloat()),
            ),
            score = score.coerceIn(0f, 1f),
        )
    }

    /**
     * Shoulders and hips; at least two of them select the torso path.
     */
    fun Int.isTorsoLandmark(): Boolean =
        this == PoseLandmark.LEFT_SHOULDER ||
            this == PoseLandmark.RIGHT_SHOULDER ||
            this == PoseLandmark.LEFT_HIP ||
            this == PoseLandmark.RIGHT_HIP

    fun Int.isFaceLandmark(): Boolean =
        this == PoseLandmark.NOSE ||
            this == PoseLandmark.LEFT_EYE_INNER ||
            this == PoseLandmark.LEFT_EYE ||
            this == PoseLandmark.LEFT_EYE_OUTER ||
            this == PoseLandmark.RIGHT_EYE_INNER ||
            this == PoseLandmark.RIGHT_EYE ||
            this == PoseLandmark.RIGHT_EYE_OUTER ||
            this == PoseLandmark.LEFT_EAR ||
            this == PoseLandmark.RIGHT_EAR ||
            this == PoseLandmark.LEFT_MOUTH ||
            this == PoseLandmark.RIGHT_MOUTH

    /**
     * Knees count here too, so the box still reaches below the hips when the ankles are missing.
     */
    fun Int.isFootLandmark(): Boolean =
        this == PoseLandmark.LEFT_KNEE ||
            this == PoseLandmark.RIGHT_KNEE ||
            this == PoseLandmark.LEFT_ANKLE ||
            this == PoseLandmark.RIGHT_ANKLE

    /**
     * Elbows, wrists and finger points, which are always removed before any box is built.
     */
    fun Int.isHandLandmark(): Boolean =
        this == PoseLandmark.LEFT_ELBOW ||
            this == PoseLandmark.RIGHT_ELBOW ||
            this == PoseLandmark.LEFT_WRIST ||
            this == PoseLandmark.RIGHT_WRIST ||
            this == PoseLandmark.LEFT_PINKY ||
            this == PoseLandmark.RIGHT_PINKY ||
            this == PoseLandmark.LEFT_INDEX ||
            this == PoseLandmark.RIGHT_INDEX ||
            this == PoseLandmark.LEFT_THUMB ||
            this == PoseLandmark.RIGHT_THUMB

    // Margins around the landmarks, relative to the torso height or to the box height.
    const val LandmarkReliabilityThreshold = 0.45f
    /**
     * Top and bottom margins multiply the torso height, and the expansions multiply the clamped
     * span height.
     */
    const val TopMarginWithFace = 0.18f
    const val TopMarginWithoutFace = 0.22f
    const val BottomMarginWithFeet = 0.08f
    const val BottomMarginWithoutFeet = 0.28f
    const val TopExpansion = 0.03f
    const val BottomExpansion = 0.06f
    /**
     * Multiplies the span to give the half-width passed to makeBox.
     */
    const val FixedWidthRatio = 0.12f
}
