// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.Attitude;
import dji.sdk.keyvalue.value.common.EmptyMsg;
import dji.sdk.keyvalue.value.gimbal.GimbalAngleRotation;
import dji.sdk.keyvalue.value.gimbal.GimbalSpeedRotation;

public class GimbalKey {
    public static final DJIKeyInfo<Attitude> KeyGimbalAttitude = new DJIKeyInfo<>("Gimbal", "GimbalAttitude");
    public static final DJIActionKeyInfo<GimbalAngleRotation, EmptyMsg> KeyRotateByAngle = new DJIActionKeyInfo<>("Gimbal", "RotateByAngle");
    public static final DJIActionKeyInfo<GimbalSpeedRotation, EmptyMsg> KeyRotateBySpeed = new DJIActionKeyInfo<>("Gimbal", "RotateBySpeed");
}
