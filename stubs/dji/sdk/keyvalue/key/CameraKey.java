// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.camera.CameraExposureCompensation;
import dji.sdk.keyvalue.value.camera.CameraExposureMode;
import dji.sdk.keyvalue.value.camera.CameraFocusMode;
import dji.sdk.keyvalue.value.camera.CameraISO;
import dji.sdk.keyvalue.value.camera.CameraMode;
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed;
import dji.sdk.keyvalue.value.camera.CameraStorageInfos;
import dji.sdk.keyvalue.value.camera.CameraWhiteBalanceInfo;
import dji.sdk.keyvalue.value.camera.PhotoFileFormat;
import dji.sdk.keyvalue.value.camera.VideoResolutionFrameRate;
import dji.sdk.keyvalue.value.common.DoublePoint2D;
import dji.sdk.keyvalue.value.common.EmptyMsg;

import java.util.List;

public class CameraKey {
    /**
     * In this stub a key is only a "Camera.<name>" identifier. The SDK's camera keys are built
     * from numeric component and subcomponent types and also carry value converters and get, set,
     * listen and action flags, none of which this stub has or checks.
     */
    private static final String C = "Camera";
    public static final DJIKeyInfo<CameraMode> KeyCameraMode = new DJIKeyInfo<>(C, "CameraMode");
    public static final DJIKeyInfo<Boolean> KeyIsRecording = new DJIKeyInfo<>(C, "IsRecording");
    public static final DJIKeyInfo<Integer> KeyRecordingTime = new DJIKeyInfo<>(C, "RecordingTime");
    public static final DJIKeyInfo<Boolean> KeyIsShootingPhoto = new DJIKeyInfo<>(C, "IsShootingPhoto");
    public static final DJIKeyInfo<CameraExposureMode> KeyExposureMode = new DJIKeyInfo<>(C, "ExposureMode");
    public static final DJIKeyInfo<CameraISO> KeyISO = new DJIKeyInfo<>(C, "ISO");
    public static final DJIKeyInfo<List<CameraISO>> KeyISORange = new DJIKeyInfo<>(C, "ISORange");
    public static final DJIKeyInfo<CameraShutterSpeed> KeyShutterSpeed = new DJIKeyInfo<>(C, "ShutterSpeed");
    public static final DJIKeyInfo<List<CameraShutterSpeed>> KeyShutterSpeedRange = new DJIKeyInfo<>(C, "ShutterSpeedRange");
    public static final DJIKeyInfo<CameraExposureCompensation> KeyExposureCompensation = new DJIKeyInfo<>(C, "ExposureCompensation");
    public static final DJIKeyInfo<List<CameraExposureCompensation>> KeyExposureCompensationRange = new DJIKeyInfo<>(C, "ExposureCompensationRange");
    public static final DJIKeyInfo<CameraWhiteBalanceInfo> KeyWhiteBalance = new DJIKeyInfo<>(C, "WhiteBalance");
    public static final DJIKeyInfo<CameraFocusMode> KeyCameraFocusMode = new DJIKeyInfo<>(C, "CameraFocusMode");
    public static final DJIKeyInfo<Integer> KeyCameraFocusRingValue = new DJIKeyInfo<>(C, "CameraFocusRingValue");
    public static final DJIKeyInfo<Integer> KeyCameraFocusRingMinValue = new DJIKeyInfo<>(C, "CameraFocusRingMinValue");
    public static final DJIKeyInfo<Integer> KeyCameraFocusRingMaxValue = new DJIKeyInfo<>(C, "CameraFocusRingMaxValue");
    public static final DJIKeyInfo<DoublePoint2D> KeyCameraFocusTarget = new DJIKeyInfo<>(C, "CameraFocusTarget");
    public static final DJIKeyInfo<Double> KeyCameraZoomRatios = new DJIKeyInfo<>(C, "CameraZoomRatios");
    public static final DJIKeyInfo<VideoResolutionFrameRate> KeyVideoResolutionFrameRate = new DJIKeyInfo<>(C, "VideoResolutionFrameRate");
    public static final DJIKeyInfo<PhotoFileFormat> KeyPhotoFileFormat = new DJIKeyInfo<>(C, "PhotoFileFormat");
    public static final DJIKeyInfo<CameraStorageInfos> KeyCameraStorageInfos = new DJIKeyInfo<>(C, "CameraStorageInfos");
    public static final DJIActionKeyInfo<EmptyMsg, EmptyMsg> KeyStartShootPhoto = new DJIActionKeyInfo<>(C, "StartShootPhoto");
    public static final DJIActionKeyInfo<EmptyMsg, EmptyMsg> KeyStartRecord = new DJIActionKeyInfo<>(C, "StartRecord");
    public static final DJIActionKeyInfo<EmptyMsg, EmptyMsg> KeyStopRecord = new DJIActionKeyInfo<>(C, "StopRecord");
}
