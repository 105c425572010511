// A plain stand-in for ML Kit's PoseDetector, not the real library.
package com.google.mlkit.vision.pose;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public interface PoseDetector {
    Task<Pose> process(InputImage image);

    void close();
}
