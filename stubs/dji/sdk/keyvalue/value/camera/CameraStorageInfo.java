// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.camera;

/**
 * Holds storage state, photo count and video duration, all null until set; no setter checks its
 * value.
 */
public class CameraStorageInfo {
    private CameraSDCardState storageState;
    private Integer availablePhotoCount;
    private Integer availableVideoDuration;

    public CameraStorageInfo() {
    }

    public CameraStorageInfo(CameraSDCardState storageState, Integer availablePhotoCount, Integer availableVideoDuration) {
        this.storageState = storageState;
        this.availablePhotoCount = availablePhotoCount;
        this.availableVideoDuration = availableVideoDuration;
    }

    public CameraSDCardState getStorageState() {
        return storageState;
    }

    public void setStorageState(CameraSDCardState storageState) {
        this.storageState = storageState;
    }

    public Integer getAvailablePhotoCount() {
        return availablePhotoCount;
    }

    public void setAvailablePhotoCount(Integer availablePhotoCount) {
        this.availablePhotoCount = availablePhotoCount;
    }

    public Integer getAvailableVideoDuration() {
        return availableVideoDuration;
    }

    public void setAvailableVideoDuration(Integer availableVideoDuration) {
        this.availableVideoDuration = availableVideoDuration;
    }
}
