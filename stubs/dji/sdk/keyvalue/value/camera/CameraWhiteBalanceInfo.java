// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.camera;

public class CameraWhiteBalanceInfo {
    private CameraWhiteBalanceMode whiteBalanceMode;
    private Integer colorTemperature;

    public CameraWhiteBalanceInfo() {
    }

    public CameraWhiteBalanceInfo(CameraWhiteBalanceMode whiteBalanceMode, Integer colorTemperature) {
        this.whiteBalanceMode = whiteBalanceMode;
        this.colorTemperature = colorTemperature;
    }

    public CameraWhiteBalanceMode getWhiteBalanceMode() {
        return whiteBalanceMode;
    }

    public void setWhiteBalanceMode(CameraWhiteBalanceMode whiteBalanceMode) {
        this.whiteBalanceMode = whiteBalanceMode;
    }

    public Integer getColorTemperature() {
        return colorTemperature;
    }

    public void setColorTemperature(Integer colorTemperature) {
        this.colorTemperature = colorTemperature;
    }
}
