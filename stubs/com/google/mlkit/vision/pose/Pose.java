// A plain stand-in for ML Kit's Pose, not the real library: the landmarks the stand-in detector found.
package com.google.mlkit.vision.pose;

import java.util.List;

public final class Pose {
    private final List<PoseLandmark> landmarks;

    public Pose(List<PoseLandmark> landmarks) {
        this.landmarks = landmarks;
    }

    /** Empty when no figure was found. */
    public List<PoseLandmark> getAllPoseLandmarks() {
        return landmarks;
    }
}
