/*
 * Implements CameraControl by forwarding every call, with its arguments and callbacks unchanged,
 * to the DjiBridge singleton. The object keeps no state of its own: listeners, the state provider
 * and whatever release() frees live in DjiBridge and are shared by every holder of this gateway.
 * Synchronous getters return DjiBridge's values as they are, nulls included. Asynchronous
 * operations report only through the onResult lambda, at whatever moment DjiBridge invokes it.
 */
package app.bridge

import com.talralor.minifollow.dji.DjiBridge
import dji.common.camera.SettingsDefinitions
import dji.sdk.keyvalue.value.camera.VideoFrameRate
import dji.sdk.keyvalue.value.camera.VideoResolution
import dji.sdk.media.MediaFile
import video.options.VideoResolutionOption

object CameraGatewayImpl : CameraControl {
    override fun getFocusRingValue(): Int? = DjiBridge.getFocusRingValue()

    override fun getExposureCompensation(): Float? = DjiBridge.getExposureCompensation()

    override fun setCameraPortraitOrientation(portrait: Boolean, onResult: (Boolean, Boolean, String) -> Unit) {
        DjiBridge.setCameraPortraitOrientation(portrait, onResult)
    }

    /**
     * newValue is not clamped to getFocusRingRange() here; any range handling happens in
     * DjiBridge.
     */
    override fun setFocusRingValue(newValue: Int, onResult: (Boolean, Int, String) -> Unit) {
        DjiBridge.setFocusRingValue(newValue, onResult)
    }

    override fun getExposureCompensationStep(): Float? = DjiBridge.getExposureCompensationStep()

    override fun getSupportedExposureCompensations(): List<Float> = DjiBridge.getSupportedExposureCompensations()

    /**
     * The nullable provider is forwarded as is, so passing null hands DjiBridge a null provider.
     */
    override fun setStateProvider(provider: (() -> DjiBridge.StateSnapshot)?) {
        DjiBridge.setStateProvider(provider)
    }

    /**
     * All five callbacks are registered in one call, and this object offers no method to
     * unregister them.
     */
    override fun addStateListener(
        onMode: (SettingsDefinitions.CameraMode) -> Unit,
        onRecording: (Boolean, Int) -> Unit,
        onShootPhoto: () -> Unit,
        onExposureCompensation: (Float) -> Unit,
        onStorageInfo: (DjiBridge.StorageInfo) -> Unit
    ) {
        DjiBridge.addStateListener(onMode, onRecording, onShootPhoto, onExposureCompensation, onStorageInfo)
    }

    override fun getPhotoFileFormat(onResult: (Boolean, SettingsDefinitions.PhotoFileFormat, String) -> Unit) {
        DjiBridge.getPhotoFileFormat(onResult)
    }

    override fun getSupportedIsoValues(): List<String> = DjiBridge.getSupportedIsoValues()

    override fun enterProgramExposureMode(onResult: (Boolean, String) -> Unit) {
        DjiBridge.enterProgramExposureMode(onResult)
    }

    override fun fetchMediaList(onResult: (Boolean, String, List<MediaFile>) -> Unit) {
        DjiBridge.fetchMediaList(onResult)
    }

    override fun getSupportedShutterSpeeds(): List<String> = DjiBridge.getSupportedShutterSpeeds()

    /**
     * Because this object has no per-caller state, whatever DjiBridge releases is gone for every
     * other user of the bridge as well.
     */
    override fun release() {
        DjiBridge.release()
    }

    /**
     * The target is passed as text with no check against getSupportedIsoValues(); any validation
     * is left to DjiBridge.
     */
    override fun setManualIso(targetValue: String, onResult: (Boolean, String, String) -> Unit) {
        DjiBridge.setManualIso(targetValue, onResult)
    }

    override fun setPhotoFileFormat(format: SettingsDefinitions.PhotoFileFormat, onResult: (Boolean, String) -> Unit) {
        DjiBridge.setPhotoFileFormat(format, onResult)
    }

    override fun setCameraMode(target: SettingsDefinitions.CameraMode, onResult: (Boolean, String) -> Unit) {
        DjiBridge.setCameraMode(target, onResult)
    }

    override fun setVideoProfile(resolution: VideoResolution, frameRate: VideoFrameRate, onResult: (Boolean, String) -> Unit) {
        DjiBridge.setVideoProfile(resolution, frameRate, onResult)
    }

    override fun isWhiteBalanceAuto(): Boolean? = DjiBridge.isWhiteBalanceAuto()

    override fun getWhiteBalanceMode(): DjiBridge.CameraModeState? = DjiBridge.getWhiteBalanceMode()

    override fun getDigitalZoomFactor(): Double? = DjiBridge.getDigitalZoomFactor()

    /**
     * As with ISO, the shutter value is not checked against getSupportedShutterSpeeds() before
     * forwarding.
     */
    override fun setManualShutter(targetValue: String, onResult: (Boolean, String, String) -> Unit) {
        DjiBridge.setManualShutter(targetValue, onResult)
    }

    override fun setManualFocusEnabled(enabled: Boolean, onResult: (Boolean, Boolean, String) -> Unit) {
        DjiBridge.setManualFocusEnabled(enabled, onResult)
    }

    override fun isManualFocusEnabled(): Boolean? = DjiBridge.isManualFocusEnabled()

    /**
     * The callback reports a CameraModeState, the same type getWhiteBalanceMode() returns.
     */
    override fun setWhiteBalanceAuto(autoMode: Boolean, onResult: (Boolean, DjiBridge.CameraModeState, String) -> Unit) {
        DjiBridge.setWhiteBalanceAuto(autoMode, onResult)
    }

    /**
     * The zoom factor is forwarded without clamping or rounding.
     */
    override fun setDigitalZoomFactor(factor: Double, onResult: (Boolean, Double, String) -> Unit) {
        DjiBridge.setDigitalZoomFactor(factor, onResult)
    }

    override fun getCameraName(): String? = DjiBridge.getCameraName()

    /**
     * cameraName may be null, for example when getCameraName() returned null, and is forwarded so
     * DjiBridge chooses the list.
     */
    override fun getSupportedVideoProfiles(cameraName: String?): List<VideoResolutionOption> =
        DjiBridge.getSupportedVideoProfiles(cameraName)

    override fun startRecordVideo(onResult: (Boolean, String) -> Unit) {
        DjiBridge.startRecordVideo(onResult)
    }

    /**
     * kelvin is not clamped to getWhiteBalanceKelvinRange() here.
     */
    override fun setWhiteBalanceKelvin(kelvin: Int, onResult: (Boolean, Int, String) -> Unit) {
        DjiBridge.setWhiteBalanceKelvin(kelvin, onResult)
    }

    /**
     * The lookup is done entirely in DjiBridge, and its null result is returned unchanged.
     */
    override fun getNearestExposureCompensation(value: Float): Float? = DjiBridge.getNearestExposureCompensation(value)

    override fun enterMediaMode(onResult: (Boolean, String) -> Unit) {
        DjiBridge.enterMediaMode(onResult)
    }

    override fun getFirmwareVersion(): String? = DjiBridge.getFirmwareVersion()

    override fun shootPhoto(onResult: (Boolean, String) -> Unit) {
        DjiBridge.shootPhoto(onResult)
    }

    override fun getWhiteBalanceKelvinRange(): IntRange = DjiBridge.getWhiteBalanceKelvinRange()

    override fun stopRecordVideo(onResult: (Boolean, String) -> Unit) {
        DjiBridge.stopRecordVideo(onResult)
    }

    /**
     * compensation is not snapped here; callers wanting a supported step can pass it through
     * getNearestExposureCompensation() first.
     */
    override fun setExposureCompensation(compensation: Float, onResult: (Boolean, Float, String) -> Unit) {
        DjiBridge.setExposureCompensation(compensation, onResult)
    }

    override fun addVideoProfileListener(onResult: (Boolean, VideoResolution, VideoFrameRate, String) -> Unit) {
        DjiBridge.addVideoProfileListener(onResult)
    }

    /**
     * x and y get no range check in this layer; their coordinate space is whatever DjiBridge
     * expects.
     */
    override fun setAutoFocusTarget(x: Double, y: Double, onResult: (Boolean, String) -> Unit) {
        DjiBridge.setAutoFocusTarget(x, y, onResult)
    }

    override fun enterManualExposureMode(onResult: (Boolean, String) -> Unit) {
        DjiBridge.enterManualExposureMode(onResult)
    }

    override fun getFocusRingRange(): IntRange = DjiBridge.getFocusRingRange()
}
