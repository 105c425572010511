// A plain stand-in for the drone SDK's camera stream manager interface, not the real SDK: the calls
// that show the aircraft's camera stream on a Surface and hand its frames to listeners.
package dji.v5.manager.interfaces;

import android.view.Surface;
import dji.sdk.keyvalue.value.common.ComponentIndexType;

public interface ICameraStreamManager {
    void putCameraStreamSurface(ComponentIndexType cameraIndex, Surface surface, int width, int height, ScaleType scaleType);

    void removeCameraStreamSurface(Surface surface);

    void addFrameListener(ComponentIndexType cameraIndex, FrameFormat format, CameraFrameListener listener);

    void removeFrameListener(CameraFrameListener listener);

    enum ScaleType {
        CENTER_CROP
    }

    enum FrameFormat {
        NV21
    }

    interface CameraFrameListener {
        /** frameData holds length bytes of one frame from offset on, in the given format. */
        void onFrame(byte[] frameData, int offset, int length, int width, int height, FrameFormat format);
    }
}
