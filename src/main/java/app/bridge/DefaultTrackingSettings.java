/*
 * Supplies fixed TrackingSettings values: the frame interval is a FrameScaler constant, while the
 * distance, the confidence threshold and the input size come from FrameScaler's shared instance on
 * each call.
 */
package app.bridge;

import com.talralor.minifollow.tracking.FrameScaler;
import com.talralor.minifollow.tracking.TrackingInputSize;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton with fixed tracking parameters. Three of the values come from FrameScaler rather than
 * literals here.
 */
public final class DefaultTrackingSettings implements TrackingSettings {
   @NotNull
   public static final DefaultTrackingSettings INSTANCE = new DefaultTrackingSettings();

   @Override
   public float getMinDistance() {
      // Read through FrameScaler.instance on every call, so any change to that instance's step
      // shows up at once.
      return FrameScaler.instance.getThirtyFivePercentStep();
   }

   @Override
   public long getIntervalNanos() {
      return FrameScaler.FRAME_INTERVAL_NANOS;
   }

   @Override
   public float getConfidenceThreshold() {
      return FrameScaler.instance.getFortyFivePercentStep();
   }

   @Override
   @NotNull
   public TrackingInputSize computeInputSize(int width, int height) {
      return FrameScaler.instance.computeInputSize(width, height);
   }
}
