// A plain stand-in for ML Kit's PoseDetectorOptions, not the real library: it only carries the
// detector mode the app asks for.
package com.google.mlkit.vision.pose.defaults;

public final class PoseDetectorOptions {
    public static final int STREAM_MODE = 1;

    private final int detectorMode;

    private PoseDetectorOptions(int detectorMode) {
        this.detectorMode = detectorMode;
    }

    public static final class Builder {
        private int detectorMode = STREAM_MODE;

        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        public PoseDetectorOptions build() {
            return new PoseDetectorOptions(detectorMode);
        }
    }
}
