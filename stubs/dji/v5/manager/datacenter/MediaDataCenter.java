// A plain stand-in for the drone SDK's MediaDataCenter, not the real SDK. Its camera stream manager
// acts as the aircraft's camera: it records the Surface the app gives it, and it hands every NV21
// frame fed to it (by a run or a test acting as the aircraft) to the registered frame listeners.
package dji.v5.manager.datacenter;

import android.view.Surface;
import dji.sdk.keyvalue.value.common.ComponentIndexType;
import dji.v5.manager.interfaces.ICameraStreamManager;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaDataCenter {
    private static final MediaDataCenter INSTANCE = new MediaDataCenter();

    private final CameraStreamManager cameraStreamManager = new CameraStreamManager();

    public static MediaDataCenter getInstance() {
        return INSTANCE;
    }

    public CameraStreamManager getCameraStreamManager() {
        return cameraStreamManager;
    }

    public dji.v5.manager.interfaces.IMediaManager getMediaManager() {
        return dji.v5.manager.datacenter.media.MediaManager.getInstance();
    }

    public static final class CameraStreamManager implements ICameraStreamManager {
        private final CopyOnWriteArrayList<CameraFrameListener> listeners = new CopyOnWriteArrayList<>();
        private volatile Surface surface;

        @Override
        public void putCameraStreamSurface(ComponentIndexType cameraIndex, Surface surface, int width, int height, ScaleType scaleType) {
            this.surface = surface;
        }

        @Override
        public void removeCameraStreamSurface(Surface surface) {
            if (this.surface == surface) this.surface = null;
        }

        @Override
        public void addFrameListener(ComponentIndexType cameraIndex, FrameFormat format, CameraFrameListener listener) {
            listeners.addIfAbsent(listener);
        }

        @Override
        public void removeFrameListener(CameraFrameListener listener) {
            listeners.remove(listener);
        }

        /** The Surface the stream is shown on, or null when none is attached. */
        public Surface getSurface() {
            return surface;
        }

        /**
         * The aircraft's camera delivers one NV21 frame (width * height luma bytes, then the
         * interleaved VU plane): each registered listener gets it on the calling thread.
         */
        public void feedNv21Frame(byte[] nv21, int width, int height) {
            for (CameraFrameListener listener : listeners) {
                listener.onFrame(nv21, 0, nv21.length, width, height, FrameFormat.NV21);
            }
        }
    }
}
