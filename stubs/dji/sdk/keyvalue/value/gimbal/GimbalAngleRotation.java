// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.gimbal;

public class GimbalAngleRotation {
    private GimbalAngleRotationMode mode;
    private Double pitch;
    private Double roll;
    private Double yaw;
    private Boolean pitchIgnored;
    private Boolean rollIgnored;
    private Boolean yawIgnored;
    private Double duration;

    public GimbalAngleRotation() {
    }

    public GimbalAngleRotation(GimbalAngleRotationMode mode, Double pitch, Double roll, Double yaw, Boolean pitchIgnored, Boolean rollIgnored, Boolean yawIgnored, Double duration) {
        this.mode = mode;
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.pitchIgnored = pitchIgnored;
        this.rollIgnored = rollIgnored;
        this.yawIgnored = yawIgnored;
        this.duration = duration;
    }

    public GimbalAngleRotationMode getMode() {
        return mode;
    }

    public void setMode(GimbalAngleRotationMode mode) {
        this.mode = mode;
    }

    public Double getPitch() {
        return pitch;
    }

    public void setPitch(Double pitch) {
        this.pitch = pitch;
    }

    public Double getRoll() {
        return roll;
    }

    public void setRoll(Double roll) {
        this.roll = roll;
    }

    public Double getYaw() {
        return yaw;
    }

    public void setYaw(Double yaw) {
        this.yaw = yaw;
    }

    public Boolean getPitchIgnored() {
        return pitchIgnored;
    }

    public void setPitchIgnored(Boolean pitchIgnored) {
        this.pitchIgnored = pitchIgnored;
    }

    public Boolean getRollIgnored() {
        return rollIgnored;
    }

    public void setRollIgnored(Boolean rollIgnored) {
        this.rollIgnored = rollIgnored;
    }

    public Boolean getYawIgnored() {
        return yawIgnored;
    }

    public void setYawIgnored(Boolean yawIgnored) {
        this.yawIgnored = yawIgnored;
    }

    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }
}
