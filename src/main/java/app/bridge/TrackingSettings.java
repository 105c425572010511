/*
 * Supplies the tracking parameters: the input size for a frame, the frame interval in nanoseconds,
 * a minimum distance and a confidence threshold.
 */
package app.bridge;

import com.talralor.minifollow.tracking.TrackingInputSize;

import org.jetbrains.annotations.NotNull;

public interface TrackingSettings {
    @NotNull
    TrackingInputSize computeInputSize(int frameWidth, int frameHeight);
    long getIntervalNanos();
    float getMinDistance();
    float getConfidenceThreshold();
}
