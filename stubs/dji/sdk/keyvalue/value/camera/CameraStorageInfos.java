// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.camera;

public class CameraStorageInfos {
    private java.util.List<CameraStorageInfo> cameraStorageInfoList;

    public CameraStorageInfos() {
    }

    public CameraStorageInfos(java.util.List<CameraStorageInfo> cameraStorageInfoList) {
        this.cameraStorageInfoList = cameraStorageInfoList;
    }

    public java.util.List<CameraStorageInfo> getCameraStorageInfoList() {
        return cameraStorageInfoList;
    }

    public void setCameraStorageInfoList(java.util.List<CameraStorageInfo> cameraStorageInfoList) {
        this.cameraStorageInfoList = cameraStorageInfoList;
    }
}
