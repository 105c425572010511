// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.camera;

public class VideoResolutionFrameRate {
    private VideoResolution resolution;
    private VideoFrameRate frameRate;

    public VideoResolutionFrameRate() {
    }

    public VideoResolutionFrameRate(VideoResolution resolution, VideoFrameRate frameRate) {
        this.resolution = resolution;
        this.frameRate = frameRate;
    }

    public VideoResolution getResolution() {
        return resolution;
    }

    public void setResolution(VideoResolution resolution) {
        this.resolution = resolution;
    }

    public VideoFrameRate getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(VideoFrameRate frameRate) {
        this.frameRate = frameRate;
    }
}
