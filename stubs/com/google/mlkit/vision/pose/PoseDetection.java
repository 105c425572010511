// A plain stand-in for ML Kit's pose detection, not the real library and no neural network: it looks
// at the image's luma, takes the figure that stands out from the background (the bounding box of the
// pixels that differ clearly from the frame's typical value, its median) and places the face,
// shoulder, hip, knee and ankle landmarks in a person's proportions inside that box. Each landmark's
// likelihood is the share of figure pixels around it. A frame with no such figure gives a pose with
// no landmarks. The result is computed on the calling thread and handed back as a finished Task.
package com.google.mlkit.vision.pose;

import android.graphics.PointF;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions;
import java.util.ArrayList;
import java.util.List;

public final class PoseDetection {
    /** A pixel belongs to the figure when its luma is more than this far from the median. */
    static final int FIGURE_CONTRAST = 40;
    /** Fewer figure pixels than one in this many is no figure. */
    static final int MIN_FIGURE_SHARE = 1000;

    /** Landmark type, then x as a share of the box width from its left and y as a share of its height from its top. */
    private static final float[][] BODY = {
            {PoseLandmark.NOSE, 0.50f, 0.06f},
            {PoseLandmark.LEFT_EYE, 0.56f, 0.045f},
            {PoseLandmark.RIGHT_EYE, 0.44f, 0.045f},
            {PoseLandmark.LEFT_EAR, 0.62f, 0.055f},
            {PoseLandmark.RIGHT_EAR, 0.38f, 0.055f},
            {PoseLandmark.LEFT_SHOULDER, 0.75f, 0.19f},
            {PoseLandmark.RIGHT_SHOULDER, 0.25f, 0.19f},
            {PoseLandmark.LEFT_HIP, 0.65f, 0.52f},
            {PoseLandmark.RIGHT_HIP, 0.35f, 0.52f},
            {PoseLandmark.LEFT_KNEE, 0.64f, 0.74f},
            {PoseLandmark.RIGHT_KNEE, 0.36f, 0.74f},
            {PoseLandmark.LEFT_ANKLE, 0.63f, 0.96f},
            {PoseLandmark.RIGHT_ANKLE, 0.37f, 0.96f},
    };

    private PoseDetection() {
    }

    public static PoseDetector getClient(PoseDetectorOptions options) {
        return new PoseDetector() {
            @Override
            public Task<Pose> process(InputImage image) {
                try {
                    return Tasks.forResult(detect(image));
                } catch (RuntimeException e) {
                    return Tasks.forException(e);
                }
            }

            @Override
            public void close() {
                // Nothing is held between images.
            }
        };
    }

    static Pose detect(InputImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        byte[] luma = image.getLuma();
        int n = w * h;
        int[] histogram = new int[256];
        for (int i = 0; i < n; i++) histogram[luma[i] & 0xFF]++;
        int median = 0;
        for (int seen = histogram[0]; seen * 2 < n; seen += histogram[++median]) { }

        boolean[] figure = new boolean[n];
        int count = 0;
        int minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                if (Math.abs((luma[i] & 0xFF) - median) <= FIGURE_CONTRAST) continue;
                figure[i] = true;
                count++;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        List<PoseLandmark> landmarks = new ArrayList<>();
        if (count == 0 || count < n / MIN_FIGURE_SHARE) return new Pose(landmarks);

        float boxW = maxX - minX + 1;
        float boxH = maxY - minY + 1;
        // Likelihood window: a square about a twelfth of the figure's height across.
        int r = Math.max(1, (int) (boxH / 24f));
        for (float[] part : BODY) {
            float px = minX + part[1] * boxW;
            float py = minY + part[2] * boxH;
            int cx = (int) px;
            int cy = (int) py;
            int inside = 0;
            int total = 0;
            for (int y = Math.max(0, cy - r); y <= Math.min(h - 1, cy + r); y++) {
                for (int x = Math.max(0, cx - r); x <= Math.min(w - 1, cx + r); x++) {
                    total++;
                    if (figure[y * w + x]) inside++;
                }
            }
            landmarks.add(new PoseLandmark((int) part[0], new PointF(px, py), (float) inside / total));
        }
        return new Pose(landmarks);
    }
}
