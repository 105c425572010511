package com.talralor.minifollow.tracking;

import androidx.compose.ui.geometry.Rect;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

public final class TrackingGeometry {

    /** Normalize a coordinate relative to an origin, in units of scale. */
    public static final float normalizeCoordinate(float value, float origin, float scale) {
        return clampNormalized(value, origin, scale);
    }

    /** (value - origin) / scale clamped to [-1.5, 1.5]; 0 when the scale is not positive. */
    public static final float clampNormalized(float value, float origin, float scale) {
        // A non-positive scale would divide by zero or flip the sign, so the result is 0.
        if (scale <= 0.0f) {
            return 0.0f;
        }
        // Example: value 960, origin 320, scale 320 gives 2, clamped to 1.5.
        return RangesKt.coerceIn((value - origin) / scale, -1.5f, 1.5f);
    }

    /**
     * Centre de la boite de suivi par rapport au centre de l'image analysee (en demi-dimensions)
     * et hauteur en fraction de la hauteur de l'image.
     */
    @Nullable
    public static final NormalizedTrackerMeasurement toTrackerMeasurement(@Nullable PersonBox detection, int captureWidth, int captureHeight) {
        // Origin and scale are both half the capture size, so edges map to -1 and 1: width 640, x
        // 480 gives 0.5.
        if (detection == null || captureWidth <= 0 || captureHeight <= 0) {
            return null;
        }
        // Le centre est empaquete dans un long : x dans les 32 bits hauts, y dans les 32 bits bas.
        return new NormalizedTrackerMeasurement(
                normalizeCoordinate(
                        Float.intBitsToFloat((int) (detection.getCenter() >> 32)),
                        captureWidth * 0.5f,
                        captureWidth * 0.5f
                ),
                normalizeCoordinate(
                        Float.intBitsToFloat((int) (detection.getCenter() & 0xffff_ffffL)),
                        captureHeight * 0.5f,
                        captureHeight * 0.5f),
                detection.getHeight() / (float) captureHeight
                );
    }

    /**
     * Convertit la boite de suivi dans l'espace de la vue [viewSizePx] centree sur la capture [captureSizePx].
     */
    @Nullable
    public static final NormalizedLayoutBoxMetrics toLayoutMetrics(@Nullable PersonBox detection, long viewSizePx, long captureSizePx) {
        // Null when either packed size has a non-positive dimension.
        VideoViewport viewport = computeLayout(viewSizePx, captureSizePx);
        return viewport != null ? viewport.toNormalizedMetrics(detection) : null;
    }

    /** Projette les landmarks d'un echantillon dans l'espace de la vue. */
    @Nullable
    public static final PersonBox projectLandmarks(@Nullable TrackerFrameSample sample, long viewSizePx, long captureSizePx) {
        if (sample == null) return null;
        VideoViewport viewport = computeLayout(viewSizePx, captureSizePx);
        // Frame width and height come from the sample, not from captureSizePx.
        return viewport != null ? viewport.toPersonBox(sample.getPerson(), sample.getFrameWidth(), sample.getFrameHeight()) : null;
    }

    /**
     * Rectangle de la vue centre dans la capture.
     *
     * @param viewSizePx     largeur (32 bits hauts) et hauteur (32 bits bas) de la vue en pixels
     * @param captureSizePx  largeur (32 bits hauts) et hauteur (32 bits bas) de la capture en pixels
     * @return le viewport, ou null si une dimension n'est pas positive.
     */
    @Nullable
    public static final VideoViewport computeLayout(long viewSizePx, long captureSizePx) {
        // Width is the high 32 bits and height the low 32 bits.
        int viewWidth = (int) (viewSizePx >> 32);
        int viewHeight = (int) (viewSizePx & 0xffff_ffffL);
        if (viewWidth > 0 && viewHeight > 0) {
            int captureWidth = (int) (captureSizePx >> 32);
            int captureHeight = (int) (captureSizePx & 0xffff_ffffL);
            if (captureWidth > 0 && captureHeight > 0) {
                // Offsets go negative when the view exceeds the capture; capture 1920x1080, view
                // 1280x720 gives Rect(320, 180, 1600, 900).
                float offsetX = (captureWidth - viewWidth) * 0.5f;
                float offsetY = (captureHeight - viewHeight) * 0.5f;
                return new VideoViewport(new Rect(offsetX, offsetY, (float) viewWidth + offsetX, (float) viewHeight + offsetY));
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
