/*
 * Wraps the DJI SDK for the rest of the app as static calls on DjiBridge's companion: it starts
 * the SDK, registers the app once initialisation has completed and no USB permission is pending,
 * and tracks whether an aircraft is connected. SDK callbacks, from SdkListener and the key
 * listeners, write volatile companion fields, and the getters read those fields or the key values
 * the SDK holds. Listeners are grouped under holder objects, so each group (connection, product
 * telemetry, camera, video profile) can be cancelled in one call. attach must run first, and
 * applyUsbState and requestRegistration then drive registration. Stick commands only go out after
 * enableVirtualStick succeeds, and disableVirtualStick or a product disconnect turns them off
 * again.
 */
package com.talralor.minifollow.dji

import android.app.Application
import android.os.SystemClock
import android.util.Log
import dji.common.camera.SettingsDefinitions
import dji.sdk.keyvalue.key.AirLinkKey
import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIActionKeyInfo
import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.GimbalKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.camera.CameraExposureCompensation
import dji.sdk.keyvalue.value.camera.CameraExposureMode
import dji.sdk.keyvalue.value.camera.CameraFocusMode
import dji.sdk.keyvalue.value.camera.CameraISO
import dji.sdk.keyvalue.value.camera.CameraMode
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed
import dji.sdk.keyvalue.value.camera.CameraWhiteBalanceInfo
import dji.sdk.keyvalue.value.camera.CameraWhiteBalanceMode
import dji.sdk.keyvalue.value.camera.PhotoFileFormat
import dji.sdk.keyvalue.value.camera.VideoFrameRate
import dji.sdk.keyvalue.value.camera.VideoResolution
import dji.sdk.keyvalue.value.camera.VideoResolutionFrameRate
import dji.sdk.keyvalue.value.common.DoublePoint2D
import dji.sdk.keyvalue.value.common.EmptyMsg
import dji.sdk.keyvalue.value.flightcontroller.FlightCoordinateSystem
import dji.sdk.keyvalue.value.flightcontroller.FlightMode
import dji.sdk.keyvalue.value.flightcontroller.GPSSignalLevel
import dji.sdk.keyvalue.value.flightcontroller.RemoteControllerFlightMode
import dji.sdk.keyvalue.value.flightcontroller.RollPitchControlMode
import dji.sdk.keyvalue.value.flightcontroller.VerticalControlMode
import dji.sdk.keyvalue.value.flightcontroller.VirtualStickFlightControlParam
import dji.sdk.keyvalue.value.flightcontroller.YawControlMode
import dji.sdk.keyvalue.value.gimbal.GimbalAngleRotation
import dji.sdk.keyvalue.value.gimbal.GimbalAngleRotationMode
import dji.sdk.keyvalue.value.gimbal.GimbalSpeedRotation
import dji.sdk.media.MediaFile
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.common.register.DJISDKInitEvent
import dji.v5.manager.KeyManager
import dji.v5.manager.SDKManager
import dji.v5.manager.aircraft.virtualstick.VirtualStickManager
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.datacenter.media.PullMediaFileListParam
import dji.v5.manager.interfaces.SDKManagerCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.hypot
import video.options.VideoResolutionOption
import video.options.getSupportedOptions
import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * The constructor is private and the companion never creates an instance; every operation is a
 * companion call.
 */
class DjiBridge private constructor() {

    /**
     * Adapts a completion callback to two lambdas and turns an SDK error into text through
     * errorMessage.
     */
    private class SimpleCompletionCallback(
        private val onDone: () -> Unit,
        private val onError: (String) -> Unit
    ) : CommonCallbacks.CompletionCallback {
        override fun onSuccess() = onDone()
        override fun onFailure(error: IDJIError) = onError(errorMessage(error))
    }

    /**
     * Completion callback for disableVirtualStick: whatever the outcome, the virtual stick flag is
     * cleared before the caller hears the result.
     */
    private class ResultCallback(
        private val onResult: (Boolean, String?) -> Unit
    ) : CommonCallbacks.CompletionCallback {
        override fun onSuccess() {
            // Cleared first, so a caller that checks isVirtualStickEnabled inside onResult already
            // sees false.
            setVirtualStickActive(false)
            onResult(true, null)
        }

        /**
         * A failed disable is still treated as inactive; only the error text tells the caller.
         */
        override fun onFailure(error: IDJIError) {
            setVirtualStickActive(false)
            onResult(false, errorMessage(error))
        }
    }

    /**
     * Completion callback for enableVirtualStick: on success it marks virtual stick active,
     * switches to advanced mode and sends one zero input before reporting.
     */
    private class AdvancedModeCallback(
        private val onResult: (Boolean, String?) -> Unit
    ) : CommonCallbacks.CompletionCallback {
        override fun onSuccess() {
            // Set first because sendVirtualStickCommand refuses input until this flag is true.
            setVirtualStickActive(true)
            // Any exception from enabling advanced mode is dropped, and the enable still reports
            // success.
            runCatching {
                VirtualStickManager.getInstance().setVirtualStickAdvancedModeEnabled(true)
            }
            // Zero velocity on all four axes; this also stamps lastStick with the time virtual
            // stick started.
            sendStickInput(0f, 0f, 0f, 0f)
            onResult(true, null)
        }

        override fun onFailure(error: IDJIError) {
            // A failed enable leaves virtual stick inactive, so no stick input is sent.
            setVirtualStickActive(false)
            onResult(false, errorMessage(error))
        }
    }

    /**
     * Same adaptation as SimpleCompletionCallback for actions whose result is an EmptyMsg; the
     * message itself is ignored.
     */
    private class EmptyMsgCallback(
        private val onDone: () -> Unit,
        private val onError: (String) -> Unit
    ) : CommonCallbacks.CompletionCallbackWithParam<EmptyMsg> {
        override fun onSuccess(msg: EmptyMsg?) = onDone()
        override fun onFailure(error: IDJIError) = onError(errorMessage(error))
    }

    /**
     * Behaves like EmptyMsgCallback; camera and gimbal actions use this one.
     */
    private class EmptyMsgResultCallback(
        private val onDone: () -> Unit,
        private val onError: (String) -> Unit
    ) : CommonCallbacks.CompletionCallbackWithParam<EmptyMsg> {
        override fun onSuccess(msg: EmptyMsg?) = onDone()
        override fun onFailure(error: IDJIError) = onError(errorMessage(error))
    }

    /**
     * Receives the SDK's lifecycle events and turns them into the volatile state that statusText
     * and the getters read.
     */
    private class SdkListener : SDKManagerCallback {
        override fun onInitProcess(event: DJISDKInitEvent, progress: Int) {
            Log.i(TAG, "SDK init event=$event progress=$progress")
            // Only the completion event changes state; every other init event is just logged.
            if (event == DJISDKInitEvent.INITIALIZE_COMPLETE) {
                setSdkInitComplete(true)
                // While a USB target is seen without permission, registration waits; a later
                // applyUsbState with permission reaches refreshState, which registers then.
                if (isUsbPermissionPending()) {
                    Log.i(TAG, "registerApp() delayed from initComplete: waiting for USB permission")
                    return
                }
                registerApp("initComplete")
            }
        }

        /**
         * Puts every piece of per-product state back to rest, so the next connection starts clean.
         */
        override fun onProductDisconnect(productId: Int) {
            Log.i(TAG, "Product disconnected: $productId")
            setProductConnected(false)
            setVirtualStickActive(false)
            // Zero stick and zero gimbal speed, stamped now, so readers see a fresh rest value
            // instead of the last command sent before the link dropped.
            setLastStick(StickInput(0f, 0f, 0f, 0f, SystemClock.elapsedRealtimeNanos()))
            setVirtualStickState(VirtualStickState(0f, SystemClock.elapsedRealtimeNanos()))
            // Cancels the gimbal and telemetry listeners and forgets the last gimbal reading.
            resetProductState()
            // With registered false again, the next refreshState, such as the one on reconnect,
            // registers anew.
            clearRegistrationState()
        }

        /**
         * Listeners are attached for the new product first; refreshState then registers if the app
         * is not yet registered.
         */
        override fun onProductConnect(productId: Int) {
            Log.i(TAG, "Product connected: $productId")
            setProductConnected(true)
            refreshDeviceState()
            refreshState()
        }

        /**
         * Only registration is rechecked; the device listeners from the connect stay in place.
         */
        override fun onProductChanged(productId: Int) {
            Log.i(TAG, "Product changed: $productId")
            refreshState()
        }

        override fun onDatabaseDownloadProgress(current: Long, total: Long) {
            Log.d(TAG, "DB download progress: $current/$total")
        }

        /**
         * Clearing registering allows a later registerApp, and the product listeners are attached
         * again now that the SDK is registered.
         */
        override fun onRegisterSuccess() {
            Log.i(TAG, "SDK register success")
            setRegistering(false)
            setRegistered(true)
            setRegisterError(null)
            refreshDeviceState()
            refreshState()
        }

        /**
         * registered stays false, so the next refreshState or forced requestRegistration tries
         * again; statusText shows the error until then.
         */
        override fun onRegisterFailure(error: IDJIError) {
            Log.e(TAG, "SDK register failure: ${errorMessage(error)}")
            setRegistering(false)
            setRegistered(false)
            setRegisterError(errorMessage(error))
        }
    }

    /**
     * Orders PrioritizedItem by priority ascending, so lower values sort first.
     */
    private class ByPriority<T> : Comparator<PrioritizedItem> {
        override fun compare(o1: PrioritizedItem, o2: PrioritizedItem): Int {
            return compareValues(o1.priority, o2.priority)
        }
    }

    /** One gimbal pitch reading: captured at capturedAtMs (elapsedRealtime), ageMs old when read. */
    data class GimbalTelemetry(val pitchDeg: Float, val capturedAtMs: Long, val ageMs: Float)

    /** The gimbal pitch speed last commanded and when (elapsedRealtimeNanos). */
    data class VirtualStickState(val pitchDegPerSec: Float, val issuedAtNs: Long)

    /** The stick inputs last sent (m/s, m/s, deg/s, m/s) and when (elapsedRealtimeNanos). */
    data class StickInput(val pitch: Float, val roll: Float, val yaw: Float, val throttle: Float, val issuedAtNs: Long)

    /** White balance: auto, and the colour temperature in Kelvin when the camera reports one. */
    data class CameraModeState(val whiteBalanceAuto: Boolean, val kelvin: Int?)

    /** The camera's storage as the aircraft reports it. */
    data class StorageInfo(val storageState: String?, val availablePhotoCount: Int?, val availableVideoDurationSec: Int?)

    /** What the screen shows of the camera; used when the aircraft has not reported it. */
    data class StateSnapshot(val cameraMode: SettingsDefinitions.CameraMode?, val isRecording: Boolean)

    /**
     * Filled from the remote's mode switch by getFlightProfile, or chosen by the app through
     * setMiniFlightProfile.
     */
    enum class FlightProfile { CINE, NORMAL, SPORT }

    /**
     * UNKNOWN when the aircraft has not reported a compass error flag.
     */
    enum class CompassState { NORMAL, CALIBRATING, ERROR, UNKNOWN }

    /** GPS reception. */
    enum class ConnectionState { STRONG, WEAK, NONE, UNKNOWN }

    /** The flight status reads taken together. */
    data class DjiStatusSnapshot(
        val batteryLevel: Float?,
        val altitude: Float?,
        val speed: Float?,
        val satelliteCount: Int?,
        val gpsStatus: ConnectionState,
        val compassStatus: CompassState,
        val isFlying: Boolean,
        val isMotorsOn: Boolean,
        val rcSignalLevel: Int?,
        val signalQuality: Float?,
        val warningLevel: Int?,
        val goHomeAltitude: Int?,
        val maxFlightAltitude: Int?,
        val maxFlightDistance: Int?,
        val isHomePointSet: Boolean,
        val flightProfile: FlightProfile?,
        val isVirtualStickEnabled: Boolean,
        val timestamp: Long?,
    )

    /**
     * All ByPriority needs to sort an item.
     */
    interface PrioritizedItem {
        val priority: Int
    }

    companion object {
        /**
         * Tag on every log line written here.
         */
        private const val TAG = "DjiBridgeV5"

        /** The colour temperatures the camera takes (20..100 hundreds of Kelvin). */
        private val WHITE_BALANCE_KELVIN_RANGE = 2000..10000

        /**
         * A getter, so each use fetches the KeyManager instance at that moment rather than holding
         * one.
         */
        private val keys: KeyManager get() = KeyManager.getInstance()
        /**
         * Listener owners: cancelListen with one of them stops every listener registered under it
         * and leaves the other groups running; this one holds the connection key listener.
         */
        private val connectionHolder = Any()
        /**
         * Gimbal attitude and telemetry listeners of the current product, replaced on every
         * connect and registration success.
         */
        private val deviceHolder = Any()
        /**
         * Camera listeners from addStateListener.
         */
        private val cameraHolder = Any()
        /**
         * The video profile listener from addVideoProfileListener.
         */
        private val videoProfileHolder = Any()

        @Volatile private var sdkInitComplete = false
        /**
         * True from registerApp until the SDK answers; registerApp refuses a second request while
         * it is set.
         */
        @Volatile private var registering = false
        @Volatile private var registered = false
        /**
         * Text of the last registration failure, cleared on success or disconnect.
         */
        @Volatile private var registerError: String? = null
        /**
         * Set by the SDK's connect and disconnect callbacks and by the connection key listener.
         */
        @Volatile private var productConnected = false
        /**
         * USB probe state from applyUsbState; together with usbHasPermission it decides
         * isUsbPermissionPending.
         */
        @Volatile private var usbTargetConnected = false
        @Volatile private var usbHasPermission = false
        /**
         * Appended to statusText when not blank.
         */
        @Volatile private var usbStatusText = ""
        /**
         * True only between a successful enable and the next disable or disconnect.
         */
        @Volatile private var virtualStickActive = false
        /**
         * A timestamp of 0 means no stick input has been sent yet.
         */
        @Volatile private var lastStick = StickInput(0f, 0f, 0f, 0f, 0L)
        @Volatile private var virtualStickState = VirtualStickState(0f, 0L)
        /**
         * null until the first gimbal attitude report, and again after a disconnect.
         */
        @Volatile private var lastGimbalTelemetry: GimbalTelemetry? = null
        /**
         * Wall-clock milliseconds of the last telemetry change; null until a product reports.
         */
        @Volatile private var telemetryAtMs: Long? = null
        /**
         * Kept only in memory and never sent to the aircraft.
         */
        @Volatile private var miniFlightProfile: FlightProfile? = null
        /**
         * Fallback for camera mode and recording when the aircraft gives no value.
         */
        @Volatile private var stateProvider: (() -> StateSnapshot)? = null
        /**
         * Called from the gimbal attitude listener on every report.
         */
        @Volatile private var gimbalAttitudeListener: ((Float, Float, Float, Float) -> Unit)? = null

        // ---- SDK start, registration, USB, connection

        /** Starts the SDK; SdkListener registers the app once init completes. */
        fun attach(app: Application) {
            // Registration is not started here; SdkListener starts it once init completes, unless
            // a USB permission is pending.
            SDKManager.getInstance().init(app.applicationContext, SdkListener())
        }

        /**
         * Reported by the SDK itself.
         */
        fun sdkVersion(): String = SDKManager.getInstance().getSDKVersion()

        /** The USB probe's view of the link; registration waits while a permission is pending. */
        fun applyUsbState(targetConnected: Boolean, hasPermission: Boolean, statusText: String) {
            // All three are stored before refreshState runs, so its pending check sees the new
            // values: a connected target that now has permission clears the wait and registers if
            // init is complete.
            usbTargetConnected = targetConnected
            usbHasPermission = hasPermission
            usbStatusText = statusText
            refreshState()
        }

        /**
         * Same as applyUsbState; source becomes the text shown after "USB" in statusText.
         */
        fun onPermissionResult(present: Boolean, hasPermission: Boolean, source: String) {
            applyUsbState(present, hasPermission, source)
        }

        /**
         * Reflects the last connect or disconnect event or connection key change.
         */
        fun isProductConnected(): Boolean = productConnected

        fun isRegistered(): Boolean = registered

        /**
         * One line for the screen, such as "SDK ready | aircraft connected | USB …" once init is
         * complete and nothing is registering yet.
         */
        fun statusText(): String = buildString {
            // Branch order sets precedence: a registration result wins over the init state, and a
            // stored error shows only while neither registered nor registering.
            append(
                when {
                    registered -> "SDK registered"
                    registering -> "SDK registering"
                    registerError != null -> "SDK registration failed: $registerError"
                    // Init is done but a USB target is seen without permission.
                    sdkInitComplete && isUsbPermissionPending() -> "SDK waiting for USB permission"
                    sdkInitComplete -> "SDK ready"
                    else -> "SDK starting"
                }
            )
            append(if (productConnected) " | aircraft connected" else " | no aircraft")
            // USB text appears only when the probe set a non-blank one.
            if (usbStatusText.isNotBlank()) append(" | USB ").append(usbStatusText)
        }

        /** Follows the product link through its connection key too, besides the SDK callbacks. */
        fun addConnectionListener() {
            // Nulls and repeats of the current value are ignored; only a real change updates
            // productConnected and rechecks registration.
            keys.listen(KeyTools.createKey(ProductKey.KeyConnection), connectionHolder) { _, connected ->
                if (connected != null && connected != productConnected) {
                    setProductConnected(connected)
                    refreshState()
                }
            }
        }

        /**
         * Cancels only the connection key listener; camera and device listeners keep running.
         */
        fun removeConnectionListener() {
            keys.cancelListen(connectionHolder)
        }

        /**
         * Empty when the SDK reports no product type.
         */
        fun getDeviceName(): String = value(ProductKey.KeyProductType)?.name ?: ""

        /** enabled asks for a registered SDK; force registers again even when already registered. */
        fun requestRegistration(enabled: Boolean, force: Boolean, source: String) {
            // enabled false makes this a no-op.
            if (!enabled) return
            // force goes straight to registerApp, which still refuses while a registration is
            // running; otherwise refreshState registers only if not yet registered.
            if (force && sdkInitComplete && !isUsbPermissionPending()) registerApp(source) else refreshState()
        }

        /**
         * False when no USB target is seen, so registration is not held back when there is no
         * target.
         */
        private fun isUsbPermissionPending(): Boolean = usbTargetConnected && !usbHasPermission

        /**
         * The single entry to SDK registration; the outcome arrives in onRegisterSuccess or
         * onRegisterFailure, and both clear registering.
         */
        private fun registerApp(reason: String) {
            if (registering) return
            Log.i(TAG, "registerApp() from $reason")
            // Set before calling the SDK, so a result callback that arrives quickly clears the
            // flag rather than being overwritten by it.
            setRegistering(true)
            SDKManager.getInstance().registerApp()
        }

        /**
         * Prefers a non-blank description, then the error code, then "unknown error".
         */
        private fun errorMessage(error: IDJIError): String =
            error.description()?.takeIf { it.isNotBlank() } ?: error.errorCode() ?: "unknown error"

        private fun setSdkInitComplete(complete: Boolean) {
            sdkInitComplete = complete
        }

        private fun setRegistering(value: Boolean) {
            registering = value
        }

        private fun setRegistered(value: Boolean) {
            registered = value
        }

        private fun setRegisterError(error: String?) {
            registerError = error
        }

        private fun setProductConnected(connected: Boolean) {
            productConnected = connected
        }

        private fun setVirtualStickActive(active: Boolean) {
            virtualStickActive = active
        }

        private fun setLastStick(input: StickInput) {
            lastStick = input
        }

        private fun setVirtualStickState(state: VirtualStickState) {
            virtualStickState = state
        }

        /** Forgets what belonged to the product that left: its gimbal reading, telemetry and listeners. */
        private fun resetProductState() {
            // The next gimbal read returns null until a new attitude report arrives.
            lastGimbalTelemetry = null
            telemetryAtMs = null
            keys.cancelListen(deviceHolder)
        }

        /**
         * Also drops a registering flag left from an unfinished request, so registerApp can run
         * again.
         */
        private fun clearRegistrationState() {
            registering = false
            registered = false
            registerError = null
        }

        /** Listens to the product's gimbal attitude and flight telemetry. */
        private fun refreshDeviceState() {
            // Cancelled first, so a reconnect or a repeated registration success replaces the
            // listeners instead of adding a second set.
            keys.cancelListen(deviceHolder)
            keys.listen(KeyTools.createKey(GimbalKey.KeyGimbalAttitude), deviceHolder) { _, attitude ->
                val pitch = attitude?.pitch?.toFloat() ?: return@listen
                // ageMs is 0 at capture; readLastKnownGimbalPitchTelemetry recomputes it on each
                // read.
                lastGimbalTelemetry = GimbalTelemetry(pitch, SystemClock.elapsedRealtime(), 0f)
                // A missing roll or yaw becomes 0; the fourth value is the gimbal speed last sent
                // by setPitchCommand.
                gimbalAttitudeListener?.invoke(
                    pitch,
                    attitude.roll?.toFloat() ?: 0f,
                    attitude.yaw?.toFloat() ?: 0f,
                    virtualStickState.pitchDegPerSec
                )
            }
            // These five keys only stamp telemetryAtMs; the getters read their values on demand.
            markTelemetry(FlightControllerKey.KeyAltitude)
            markTelemetry(FlightControllerKey.KeyAircraftVelocity)
            markTelemetry(FlightControllerKey.KeyIsFlying)
            markTelemetry(FlightControllerKey.KeyGPSSatelliteCount)
            markTelemetry(BatteryKey.KeyChargeRemainingInPercent)
        }

        /**
         * Whatever value arrives, the listener only stamps the current wall-clock time, under
         * deviceHolder.
         */
        private fun <T> markTelemetry(info: DJIKeyInfo<T>) {
            keys.listen(KeyTools.createKey(info), deviceHolder) { _, _ -> telemetryAtMs = System.currentTimeMillis() }
        }

        /** Registers once the SDK is ready and no USB permission is pending, then reports the status. */
        private fun refreshState() {
            // Called from SDK callbacks, USB updates and connection changes; it registers only
            // once init is done, nothing is registered or registering, and no USB permission is
            // pending, and otherwise does nothing.
            if (sdkInitComplete && !registered && !registering && !isUsbPermissionPending()) registerApp("refresh")
        }

        // ---- Key access

        private fun <T> value(info: DJIKeyInfo<T>): T? = keys.getValue(KeyTools.createKey(info))

        /**
         * Writes the key; onDone runs on success, onError with the error text on failure.
         */
        private fun <T> setKey(info: DJIKeyInfo<T>, value: T, onDone: () -> Unit, onError: (String) -> Unit) {
            keys.setValue(KeyTools.createKey(info), value, SimpleCompletionCallback(onDone, onError))
        }

        /**
         * The (ok, error) form most public setters use, with "" as the error on success.
         */
        private fun <T> setKey(info: DJIKeyInfo<T>, value: T, onResult: (Boolean, String) -> Unit) {
            setKey(info, value, { onResult(true, "") }, { onResult(false, it) })
        }

        /**
         * Runs a flight action key that takes no argument and reports (ok, error).
         */
        private fun flightAction(info: DJIActionKeyInfo<EmptyMsg, EmptyMsg>, onResult: (Boolean, String) -> Unit) {
            keys.performAction(KeyTools.createKey(info), EmptyMsgCallback({ onResult(true, "") }, { onResult(false, it) }))
        }

        /**
         * Same as flightAction, for camera action keys.
         */
        private fun cameraAction(info: DJIActionKeyInfo<EmptyMsg, EmptyMsg>, onResult: (Boolean, String) -> Unit) {
            keys.performAction(KeyTools.createKey(info), EmptyMsgResultCallback({ onResult(true, "") }, { onResult(false, it) }))
        }

        // ---- Camera

        /** The aircraft's camera mode, else the one the screen shows. */
        fun getCameraMode(): SettingsDefinitions.CameraMode? =
            value(CameraKey.KeyCameraMode)?.toSettingsMode() ?: stateProvider?.invoke()?.cameraMode

        /**
         * The aircraft's value first, then the screen's state, then false when neither is known.
         */
        fun isRecording(): Boolean = value(CameraKey.KeyIsRecording) ?: stateProvider?.invoke()?.isRecording ?: false

        /**
         * Maps by name prefix: a mode whose name starts with PHOTO, such as PHOTO_NORMAL, reads
         * SHOOT_PHOTO; a name matching neither prefix gives null, and getCameraMode then falls
         * back to the state provider.
         */
        private fun CameraMode.toSettingsMode(): SettingsDefinitions.CameraMode? = when {
            name.startsWith("PHOTO") -> SettingsDefinitions.CameraMode.SHOOT_PHOTO
            name.startsWith("VIDEO") -> SettingsDefinitions.CameraMode.RECORD_VIDEO
            else -> null
        }

        /**
         * Photo and video targets write the camera mode key; any other target enables the media
         * manager instead.
         */
        fun setCameraMode(target: SettingsDefinitions.CameraMode, onResult: (Boolean, String) -> Unit) {
            when (target) {
                SettingsDefinitions.CameraMode.SHOOT_PHOTO -> setKey(CameraKey.KeyCameraMode, CameraMode.PHOTO_NORMAL, onResult)
                SettingsDefinitions.CameraMode.RECORD_VIDEO -> setKey(CameraKey.KeyCameraMode, CameraMode.VIDEO_NORMAL, onResult)
                else -> enterMediaMode(onResult)
            }
        }

        /**
         * Reports (ok, error) from the media manager's enable.
         */
        fun enterMediaMode(onResult: (Boolean, String) -> Unit) {
            MediaDataCenter.getInstance().mediaManager.enable(SimpleCompletionCallback({ onResult(true, "") }, { onResult(false, it) }))
        }

        /**
         * onShootPhoto in addStateListener fires separately when the camera reports that it is
         * shooting.
         */
        fun shootPhoto(onResult: (Boolean, String) -> Unit) = cameraAction(CameraKey.KeyStartShootPhoto, onResult)

        fun startRecordVideo(onResult: (Boolean, String) -> Unit) = cameraAction(CameraKey.KeyStartRecord, onResult)

        fun stopRecordVideo(onResult: (Boolean, String) -> Unit) = cameraAction(CameraKey.KeyStopRecord, onResult)

        /**
         * Pulls the file list from the camera; on success the caller gets a copy of the media
         * manager's list data, on failure an empty list.
         */
        fun fetchMediaList(onResult: (Boolean, String, List<MediaFile>) -> Unit) {
            val media = MediaDataCenter.getInstance().mediaManager
            media.pullMediaFileListFromCamera(
                PullMediaFileListParam.Builder().count(-1).build(),
                SimpleCompletionCallback({ onResult(true, "", media.mediaFileListData.data.toList()) }, { onResult(false, it, emptyList()) })
            )
        }

        /**
         * null removes the fallback, so camera mode reads null and recording reads false when the
         * aircraft gives no value.
         */
        fun setStateProvider(provider: (() -> StateSnapshot)?) {
            stateProvider = provider
        }

        /** Camera mode, recording (flag, seconds), photo shot, EV and storage, as the aircraft reports them. */
        fun addStateListener(
            onMode: (SettingsDefinitions.CameraMode) -> Unit,
            onRecording: (Boolean, Int) -> Unit,
            onShootPhoto: () -> Unit,
            onExposureCompensation: (Float) -> Unit,
            onStorageInfo: (StorageInfo) -> Unit
        ) {
            // All five listeners share cameraHolder, so release stops them together.
            keys.listen(KeyTools.createKey(CameraKey.KeyCameraMode), cameraHolder) { _, mode ->
                mode?.toSettingsMode()?.let(onMode)
            }
            // Each recording listener reads the other key on the spot, so a change in either
            // reports both the flag and the seconds; missing seconds count as 0.
            keys.listen(KeyTools.createKey(CameraKey.KeyIsRecording), cameraHolder) { _, recording ->
                onRecording(recording == true, value(CameraKey.KeyRecordingTime) ?: 0)
            }
            keys.listen(KeyTools.createKey(CameraKey.KeyRecordingTime), cameraHolder) { _, seconds ->
                onRecording(value(CameraKey.KeyIsRecording) == true, seconds ?: 0)
            }
            // Fires only on the edge from not shooting to shooting, not on repeated true reports.
            keys.listen(KeyTools.createKey(CameraKey.KeyIsShootingPhoto), cameraHolder) { old, shooting ->
                if (shooting == true && old != true) onShootPhoto()
            }
            // Values with no SettingsDefinitions match are dropped.
            keys.listen(KeyTools.createKey(CameraKey.KeyExposureCompensation), cameraHolder) { _, ev ->
                ev?.ev()?.let(onExposureCompensation)
            }
            keys.listen(KeyTools.createKey(CameraKey.KeyCameraStorageInfos), cameraHolder) { _, infos ->
                val info = infos?.cameraStorageInfoList?.firstOrNull() ?: return@listen
                onStorageInfo(StorageInfo(info.storageState?.name, info.availablePhotoCount, info.availableVideoDuration))
            }
        }

        /** Stops the camera listeners. */
        fun release() {
            // Connection and device listeners are untouched; removeConnectionListener and a
            // disconnect stop those.
            keys.cancelListen(cameraHolder)
            keys.cancelListen(videoProfileHolder)
        }

        /**
         * Reports (ok, error).
         */
        fun enterProgramExposureMode(onResult: (Boolean, String) -> Unit) =
            setKey(CameraKey.KeyExposureMode, CameraExposureMode.PROGRAM, onResult)

        fun enterManualExposureMode(onResult: (Boolean, String) -> Unit) =
            setKey(CameraKey.KeyExposureMode, CameraExposureMode.MANUAL, onResult)

        /**
         * ISO_400 reads "400".
         */
        private fun CameraISO.label(): String = name.removePrefix("ISO_")

        /**
         * Empty when the camera reports no range.
         */
        fun getSupportedIsoValues(): List<String> = value(CameraKey.KeyISORange).orEmpty().map { it.label() }

        fun setManualIso(targetValue: String, onResult: (Boolean, String, String) -> Unit) {
            // Looks the label up among all CameraISO values, not only the supported range; an
            // unknown label fails without contacting the camera.
            val iso = CameraISO.values().firstOrNull { it.label() == targetValue }
                ?: return onResult(false, targetValue, "Unknown ISO $targetValue")
            // Success reports the label that was set; failure echoes the requested text with the
            // error.
            setKey(CameraKey.KeyISO, iso, { onResult(true, iso.label(), "") }, { onResult(false, targetValue, it) })
        }

        /** SHUTTER_SPEED_1_8000 reads "1/8000", SHUTTER_SPEED_1_DOT_6 reads "1.6". */
        private fun CameraShutterSpeed.label(): String =
            name.removePrefix("SHUTTER_SPEED_").replace("_DOT_", ".").replaceFirst('_', '/')

        /**
         * Labels come in the format setManualShutter accepts, so a value from this list can be
         * passed straight back.
         */
        fun getSupportedShutterSpeeds(): List<String> = value(CameraKey.KeyShutterSpeedRange).orEmpty().map { it.label() }

        fun setManualShutter(targetValue: String, onResult: (Boolean, String, String) -> Unit) {
            // An unknown label fails at once and nothing is sent.
            val speed = CameraShutterSpeed.values().firstOrNull { it.label() == targetValue }
                ?: return onResult(false, targetValue, "Unknown shutter speed $targetValue")
            setKey(CameraKey.KeyShutterSpeed, speed, { onResult(true, speed.label(), "") }, { onResult(false, targetValue, it) })
        }

        /** NEG_3_0 is the SDK's NEG_3P0EV, POS_0_3 its POS_0P3EV, NEG_0 its NEG_0EV. */
        private fun SettingsDefinitions.ExposureCompensation.sdkName(): String =
            name.take(4) + name.drop(4).replace('_', 'P') + "EV"

        /**
         * Matches by name through sdkName, so the SDK's POS_0P3EV finds POS_0_3 and its ev; null
         * when nothing matches.
         */
        private fun CameraExposureCompensation.ev(): Float? =
            SettingsDefinitions.ExposureCompensation.values().firstOrNull { it.sdkName() == name }?.ev

        /**
         * null when the camera reports nothing, or a value with no match.
         */
        fun getExposureCompensation(): Float? = value(CameraKey.KeyExposureCompensation)?.ev()

        /**
         * Values with no match are dropped, so the list can be shorter than the camera's range.
         */
        fun getSupportedExposureCompensations(): List<Float> =
            value(CameraKey.KeyExposureCompensationRange).orEmpty().mapNotNull { it.ev() }

        /**
         * The smallest positive gap between sorted values: -1.0, -0.7, -0.3 and 0.0 give gaps of
         * about 0.3, 0.4 and 0.3, so the step is about 0.3; fewer than two values give null.
         */
        fun getExposureCompensationStep(): Float? =
            getSupportedExposureCompensations().sorted().zipWithNext { a, b -> b - a }.filter { it > 0f }.minOrNull()

        /**
         * The closest supported value; on a tie the earlier list entry wins.
         */
        fun getNearestExposureCompensation(value: Float): Float? =
            getSupportedExposureCompensations().minByOrNull { abs(it - value) }

        /** Sets the supported value nearest to compensation (any camera value when none is reported). */
        fun setExposureCompensation(compensation: Float, onResult: (Boolean, Float, String) -> Unit) {
            // Falls back to every camera value that has a match when the camera reports no range.
            val candidates = getSupportedExposureCompensations().ifEmpty { CameraExposureCompensation.values().mapNotNull { it.ev() } }
            // 0.4 requested with 0.3 and 0.7 supported picks 0.3.
            val target = candidates.minByOrNull { abs(it - compensation) }
            // target came from ev() of these same values, so the lookup finds the SDK value it was
            // mapped from.
            val sdkValue = CameraExposureCompensation.values().firstOrNull { it.ev() == target }
                ?: return onResult(false, compensation, "Unsupported exposure compensation $compensation")
            // Success reports the value actually set, which may differ from the request.
            setKey(CameraKey.KeyExposureCompensation, sdkValue, { onResult(true, target!!, "") }, { onResult(false, compensation, it) })
        }

        /**
         * The camera keeps colour temperature in hundreds of Kelvin: 56 reads 5600.
         */
        private fun CameraWhiteBalanceInfo.toState(): CameraModeState =
            CameraModeState(whiteBalanceMode == CameraWhiteBalanceMode.AUTO, colorTemperature?.times(100))

        fun getWhiteBalanceMode(): CameraModeState? = value(CameraKey.KeyWhiteBalance)?.toState()

        /**
         * null when the camera has not reported white balance.
         */
        fun isWhiteBalanceAuto(): Boolean? = getWhiteBalanceMode()?.whiteBalanceAuto

        fun setWhiteBalanceAuto(autoMode: Boolean, onResult: (Boolean, CameraModeState, String) -> Unit) {
            // The current colour temperature is carried over, so switching to manual keeps the
            // last Kelvin value.
            val current = value(CameraKey.KeyWhiteBalance)
            val next = CameraWhiteBalanceInfo(
                if (autoMode) CameraWhiteBalanceMode.AUTO else CameraWhiteBalanceMode.MANUAL,
                current?.colorTemperature
            )
            setKey(CameraKey.KeyWhiteBalance, next, { onResult(true, next.toState(), "") }, {
                // Failure reports the state read before the attempt, or the opposite of the
                // request when none was read.
                onResult(false, current?.toState() ?: CameraModeState(!autoMode, null), it)
            })
        }

        fun setWhiteBalanceKelvin(kelvin: Int, onResult: (Boolean, Int, String) -> Unit) {
            // Rounds to the nearest hundred, halves up: 5650 gives 57 and reports 5700, while 5649
            // gives 56 and reports 5600. Nothing is clamped here; callers take the bounds from
            // getWhiteBalanceKelvinRange.
            val hundreds = (kelvin + 50) / 100
            setKey(CameraKey.KeyWhiteBalance, CameraWhiteBalanceInfo(CameraWhiteBalanceMode.MANUAL, hundreds),
                { onResult(true, hundreds * 100, "") }, { onResult(false, kelvin, it) })
        }

        /**
         * Fixed, not read from the camera.
         */
        fun getWhiteBalanceKelvinRange(): IntRange = WHITE_BALANCE_KELVIN_RANGE

        /**
         * null when the focus mode is unknown; any mode other than MANUAL reads false.
         */
        fun isManualFocusEnabled(): Boolean? = value(CameraKey.KeyCameraFocusMode)?.let { it == CameraFocusMode.MANUAL }

        fun setManualFocusEnabled(enabled: Boolean, onResult: (Boolean, Boolean, String) -> Unit) {
            // On failure the caller gets the mode read back, or the opposite of the request when
            // it is unknown.
            setKey(CameraKey.KeyCameraFocusMode, if (enabled) CameraFocusMode.MANUAL else CameraFocusMode.AF,
                { onResult(true, enabled, "") }, { onResult(false, isManualFocusEnabled() ?: !enabled, it) })
        }

        fun getFocusRingValue(): Int? = value(CameraKey.KeyCameraFocusRingValue)

        fun setFocusRingValue(newValue: Int, onResult: (Boolean, Int, String) -> Unit) {
            // Failure reports the value read back, or the requested one when none is known.
            setKey(CameraKey.KeyCameraFocusRingValue, newValue,
                { onResult(true, newValue, "") }, { onResult(false, getFocusRingValue() ?: newValue, it) })
        }

        /**
         * A missing bound reads 0, so with nothing reported the range is 0..0.
         */
        fun getFocusRingRange(): IntRange =
            (value(CameraKey.KeyCameraFocusRingMinValue) ?: 0)..(value(CameraKey.KeyCameraFocusRingMaxValue) ?: 0)

        /** x and y are the target's place in the frame, each in [0, 1]. */
        fun setAutoFocusTarget(x: Double, y: Double, onResult: (Boolean, String) -> Unit) =
            setKey(CameraKey.KeyCameraFocusTarget, DoublePoint2D(x, y), onResult)

        /**
         * null when the zoom ratio has not been reported.
         */
        fun getDigitalZoomFactor(): Double? = value(CameraKey.KeyCameraZoomRatios)

        fun setDigitalZoomFactor(factor: Double, onResult: (Boolean, Double, String) -> Unit) {
            // Same failure fallback as setFocusRingValue.
            setKey(CameraKey.KeyCameraZoomRatios, factor,
                { onResult(true, factor, "") }, { onResult(false, getDigitalZoomFactor() ?: factor, it) })
        }

        /** The product's name (its camera is built in). */
        fun getCameraName(): String? = value(ProductKey.KeyProductType)?.name

        fun getFirmwareVersion(): String? = value(ProductKey.KeyFirmwareVersion)

        /** A null cameraName means the connected camera's. */
        fun getSupportedVideoProfiles(cameraName: String?): List<VideoResolutionOption> {
            // With no name given and no product type known, no profiles are returned.
            return getSupportedOptions(cameraName ?: getCameraName() ?: return emptyList())
        }

        /**
         * Resolution and frame rate are written together as one key value.
         */
        fun setVideoProfile(resolution: VideoResolution, frameRate: VideoFrameRate, onResult: (Boolean, String) -> Unit) =
            setKey(CameraKey.KeyVideoResolutionFrameRate, VideoResolutionFrameRate(resolution, frameRate), onResult)

        /** Hears the current video profile now (when known) and on every change. */
        fun addVideoProfileListener(onResult: (Boolean, VideoResolution, VideoFrameRate, String) -> Unit) {
            // The listener is attached before the current value is read, so a change between the
            // two is not missed; the caller may hear the same profile twice.
            keys.listen(KeyTools.createKey(CameraKey.KeyVideoResolutionFrameRate), videoProfileHolder) { _, profile ->
                profile?.let { onResult(true, it.resolution, it.frameRate, "") }
            }
            // Skipped while the SDK holds no value; the listener reports it once it arrives.
            value(CameraKey.KeyVideoResolutionFrameRate)?.let { onResult(true, it.resolution, it.frameRate, "") }
        }

        /**
         * Reads asynchronously and maps the answer to the settings enum.
         */
        fun getPhotoFileFormat(onResult: (Boolean, SettingsDefinitions.PhotoFileFormat, String) -> Unit) {
            keys.getValue(KeyTools.createKey(CameraKey.KeyPhotoFileFormat), object : CommonCallbacks.CompletionCallbackWithParam<PhotoFileFormat> {
                override fun onSuccess(t: PhotoFileFormat?) {
                    // DNG reads RAW and JPEG_AND_DNG reads RAW_AND_JPEG; any other format, or
                    // none, reads JPEG.
                    onResult(true, when (t) {
                        PhotoFileFormat.DNG -> SettingsDefinitions.PhotoFileFormat.RAW
                        PhotoFileFormat.JPEG_AND_DNG -> SettingsDefinitions.PhotoFileFormat.RAW_AND_JPEG
                        else -> SettingsDefinitions.PhotoFileFormat.JPEG
                    }, "")
                }

                override fun onFailure(error: IDJIError) {
                    // JPEG is the value passed along with a failure.
                    onResult(false, SettingsDefinitions.PhotoFileFormat.JPEG, errorMessage(error))
                }
            })
        }

        /**
         * The reverse of getPhotoFileFormat's mapping.
         */
        fun setPhotoFileFormat(format: SettingsDefinitions.PhotoFileFormat, onResult: (Boolean, String) -> Unit) =
            setKey(CameraKey.KeyPhotoFileFormat, when (format) {
                SettingsDefinitions.PhotoFileFormat.JPEG -> PhotoFileFormat.JPEG
                SettingsDefinitions.PhotoFileFormat.RAW -> PhotoFileFormat.DNG
                SettingsDefinitions.PhotoFileFormat.RAW_AND_JPEG -> PhotoFileFormat.JPEG_AND_DNG
            }, onResult)

        /** Portrait turns the gimbal's roll to 90 degrees, landscape back to 0; result is (ok, portrait now, error). */
        fun setCameraPortraitOrientation(portrait: Boolean, onResult: (Boolean, Boolean, String) -> Unit) {
            // Absolute roll only: pitch and yaw are ignored, so the current tilt is kept.
            val rotation = GimbalAngleRotation().apply {
                mode = GimbalAngleRotationMode.ABSOLUTE_ANGLE
                roll = if (portrait) 90.0 else 0.0
                pitchIgnored = true
                yawIgnored = true
                duration = 1.0
            }
            // On failure the reported orientation is the opposite of the one asked for.
            keys.performAction(KeyTools.createKey(GimbalKey.KeyRotateByAngle), rotation,
                EmptyMsgResultCallback({ onResult(true, portrait, "") }, { onResult(false, !portrait, it) }))
        }

        // ---- Flight status

        fun getRcSignalLevel(): Int? = value(AirLinkKey.KeyUpLinkQuality)

        /**
         * null when the air link quality is unknown.
         */
        fun getSignalQuality(): Float? = value(AirLinkKey.KeySignalQuality)?.toFloat()

        /** Horizontal speed in m/s. */
        fun getSpeed(): Float? = value(FlightControllerKey.KeyAircraftVelocity)?.let { v ->
            val x = v.x
            val y = v.y
            // Horizontal speed only: x 3 and y 4 give 5; a missing component gives null.
            if (x == null || y == null) null else hypot(x, y).toFloat()
        }

        fun getAltitude(): Float? = value(FlightControllerKey.KeyAltitude)?.toFloat()

        fun getSatelliteCount(): Int? = value(FlightControllerKey.KeyGPSSatelliteCount)

        /** When the flight telemetry last changed (epoch ms). */
        fun getTimestamp(): Long? = telemetryAtMs

        /**
         * Calibration wins over an error flag; an unknown error flag reads UNKNOWN.
         */
        fun getCompassStatus(): CompassState = when {
            value(FlightControllerKey.KeyIsCompassCalibrating) == true -> CompassState.CALIBRATING
            else -> when (value(FlightControllerKey.KeyCompassHasError)) {
                true -> CompassState.ERROR
                false -> CompassState.NORMAL
                null -> CompassState.UNKNOWN
            }
        }

        /**
         * An unknown flying state reads as not landed while isFlying also reads false, so both can
         * be false at once.
         */
        fun isLanded(): Boolean = value(FlightControllerKey.KeyIsFlying) == false

        /**
         * An unknown motor state reads as off.
         */
        fun isMotorsOn(): Boolean = value(FlightControllerKey.KeyAreMotorsOn) == true

        fun isFlying(): Boolean = value(FlightControllerKey.KeyIsFlying) == true

        /** Battery warning: 0 none, 1 low, 2 seriously low. */
        fun getWarningLevel(): Int? {
            // Both flags are read first; null comes back only when neither is known, so low false
            // with serious unknown gives 0.
            val serious = value(FlightControllerKey.KeyIsSeriousLowBatteryWarning)
            val low = value(FlightControllerKey.KeyIsLowBatteryWarning)
            return when {
                serious == true -> 2
                low == true -> 1
                serious == null && low == null -> null
                else -> 0
            }
        }

        /**
         * Levels 0 and 1 read NONE, 2 and 3 WEAK, and any higher level STRONG.
         */
        fun getGpsStatus(): ConnectionState = when (value(FlightControllerKey.KeyGPSSignalLevel)) {
            null, GPSSignalLevel.UNKNOWN -> ConnectionState.UNKNOWN
            GPSSignalLevel.LEVEL_0, GPSSignalLevel.LEVEL_1 -> ConnectionState.NONE
            GPSSignalLevel.LEVEL_2, GPSSignalLevel.LEVEL_3 -> ConnectionState.WEAK
            else -> ConnectionState.STRONG
        }

        /** The remote controller's flight mode switch. */
        fun getFlightProfile(): FlightProfile? = when (value(FlightControllerKey.KeyRemoteControllerFlightMode)) {
            // P and N both read NORMAL; any other switch position, or none, gives null.
            RemoteControllerFlightMode.C -> FlightProfile.CINE
            RemoteControllerFlightMode.N, RemoteControllerFlightMode.P -> FlightProfile.NORMAL
            RemoteControllerFlightMode.S -> FlightProfile.SPORT
            else -> null
        }

        /** The profile the app chose with setMiniFlightProfile. */
        fun getMiniFlightProfile(): FlightProfile? = miniFlightProfile

        /**
         * The numeric code of the flight mode; null when unknown.
         */
        fun getFlightModeCode(): Int? = value(FlightControllerKey.KeyFlightMode)?.value()

        /** null when the distance limit is off. */
        fun getMaxFlightDistance(): Int? =
            value(FlightControllerKey.KeyDistanceLimit).takeIf { value(FlightControllerKey.KeyDistanceLimitEnabled) != false }

        fun getMaxFlightAltitude(): Int? = value(FlightControllerKey.KeyHeightLimit)

        fun getGoHomeAltitude(): Int? = value(FlightControllerKey.KeyGoHomeHeight)

        /**
         * The local flag set by the virtual stick callbacks; the aircraft is not asked.
         */
        fun isVirtualStickEnabled(): Boolean = virtualStickActive

        fun isHomePointSet(): Boolean = value(FlightControllerKey.KeyIsHomeLocationSet) == true

        /**
         * true only while the aircraft reports GO_HOME as its flight mode.
         */
        fun isGoingHome(): Boolean = value(FlightControllerKey.KeyFlightMode) == FlightMode.GO_HOME

        /**
         * The inverse of the compass error flag; null when unknown.
         */
        fun isSensorCalibrated(): Boolean? = value(FlightControllerKey.KeyCompassHasError)?.not()

        fun isAutoTakeoffActive(): Boolean = value(FlightControllerKey.KeyFlightMode) == FlightMode.AUTO_TAKE_OFF

        fun isAutoLandingActive(): Boolean = value(FlightControllerKey.KeyFlightMode) == FlightMode.AUTO_LANDING

        fun getBatteryLevel(): Float? = value(BatteryKey.KeyChargeRemainingInPercent)?.toFloat()

        /**
         * Each field is its own key read, so the values can come from slightly different moments.
         */
        fun readStatusSnapshot(): DjiStatusSnapshot = DjiStatusSnapshot(
            batteryLevel = getBatteryLevel(),
            altitude = getAltitude(),
            speed = getSpeed(),
            satelliteCount = getSatelliteCount(),
            gpsStatus = getGpsStatus(),
            compassStatus = getCompassStatus(),
            isFlying = isFlying(),
            isMotorsOn = isMotorsOn(),
            rcSignalLevel = getRcSignalLevel(),
            signalQuality = getSignalQuality(),
            warningLevel = getWarningLevel(),
            goHomeAltitude = getGoHomeAltitude(),
            maxFlightAltitude = getMaxFlightAltitude(),
            maxFlightDistance = getMaxFlightDistance(),
            isHomePointSet = isHomePointSet(),
            flightProfile = getFlightProfile(),
            isVirtualStickEnabled = isVirtualStickEnabled(),
            timestamp = getTimestamp(),
        )

        /**
         * Fetches go-home height and the height and distance limits from the aircraft, waiting up to
         * timeoutMs; null when no aircraft is connected or it did not answer in time. Call off the
         * main thread.
         */
        fun readFlightSecuritySettings(timeoutMs: Long): DjiStatusSnapshot? {
            if (!productConnected) return null
            val settings = listOf(FlightControllerKey.KeyGoHomeHeight, FlightControllerKey.KeyHeightLimit, FlightControllerKey.KeyDistanceLimit)
            // Counts answers, not successes: a failed read counts down as well.
            val answered = CountDownLatch(settings.size)
            settings.forEach { info ->
                keys.getValue(KeyTools.createKey(info), object : CommonCallbacks.CompletionCallbackWithParam<Int> {
                    override fun onSuccess(t: Int?) = answered.countDown()
                    override fun onFailure(error: IDJIError) = answered.countDown()
                })
            }
            // Once all three have answered, the cached values are read through readStatusSnapshot,
            // so a full snapshot comes back; one late answer gives null.
            return if (answered.await(timeoutMs, TimeUnit.MILLISECONDS)) readStatusSnapshot() else null
        }

        // ---- Flight commands

        fun setGoHomeAltitude(altitude: Int, onResult: (Boolean, String) -> Unit) =
            setKey(FlightControllerKey.KeyGoHomeHeight, altitude, onResult)

        /**
         * Reports (ok, error).
         */
        fun startAutoTakeoff(onResult: (Boolean, String) -> Unit) = flightAction(FlightControllerKey.KeyStartTakeoff, onResult)

        fun startAutoLanding(onResult: (Boolean, String) -> Unit) = flightAction(FlightControllerKey.KeyStartAutoLanding, onResult)

        fun cancelAutoLanding(onResult: (Boolean, String) -> Unit) = flightAction(FlightControllerKey.KeyStopAutoLanding, onResult)

        /** Starts landing and confirms it, so the aircraft lands even where landing protection would stop it. */
        fun forceLanding(onResult: (Boolean, String) -> Unit) {
            // Confirmation runs only after the landing start succeeds and its result goes to the
            // caller; otherwise the caller gets the start error.
            flightAction(FlightControllerKey.KeyStartAutoLanding) { ok, error ->
                if (ok) flightAction(FlightControllerKey.KeyConfirmLanding, onResult) else onResult(false, error)
            }
        }

        /** Brings the control state back to rest: sticks and gimbal speed at zero, virtual stick off. */
        fun reset() {
            // Motion stops first, then virtual stick is disabled; the disable clears the active
            // flag when the SDK answers.
            stopVirtualSticks()
            if (virtualStickActive) disableVirtualStick()
        }

        /** distanceM null leaves the distance as it is. */
        fun setMaxFlightDistance(enabled: Boolean, distanceM: Int?, onResult: (Boolean, String) -> Unit) {
            // The enable flag is written first; the distance is written only after that succeeds,
            // and its result goes to the caller.
            setKey(FlightControllerKey.KeyDistanceLimitEnabled, enabled, {
                if (distanceM == null) onResult(true, "") else setKey(FlightControllerKey.KeyDistanceLimit, distanceM, onResult)
            }, { onResult(false, it) })
        }

        fun setMaxFlightAltitude(altitude: Int, onResult: (Boolean, String) -> Unit) =
            setKey(FlightControllerKey.KeyHeightLimit, altitude, onResult)

        fun setMiniFlightProfile(profile: FlightProfile, onResult: (Boolean, String) -> Unit) {
            // Stored locally and reported as success at once; nothing reaches the aircraft.
            miniFlightProfile = profile
            onResult(true, "")
        }

        /**
         * Sets the home point to where the aircraft is now.
         */
        fun refreshHomePointToAircraft(onResult: (Boolean, String) -> Unit) =
            flightAction(FlightControllerKey.KeySetHomeLocationUsingAircraftCurrentLocation, onResult)

        // ---- Gimbal and virtual stick

        /** The latest gimbal pitch reading when it is at most maxAgeMs old. */
        fun readGimbalPitchTelemetry(maxAgeMs: Long): GimbalTelemetry? =
            readLastKnownGimbalPitchTelemetry()?.takeIf { it.ageMs <= maxAgeMs }

        /**
         * The age is recomputed on every read: captured at 10000 ms and read at 10250 gives 250,
         * which readGimbalPitchTelemetry rejects for a maxAgeMs of 200.
         */
        fun readLastKnownGimbalPitchTelemetry(): GimbalTelemetry? =
            lastGimbalTelemetry?.let { it.copy(ageMs = (SystemClock.elapsedRealtime() - it.capturedAtMs).toFloat()) }

        /**
         * Read from the SDK key directly, not from the listener's stored reading.
         */
        fun readPitchDegrees(): Float? = value(GimbalKey.KeyGimbalAttitude)?.pitch?.toFloat()

        /** Height above ground from the downward sensors in metres (the aircraft reports decimetres). */
        fun readGroundDistanceMeters(): Float? = value(FlightControllerKey.KeyUltrasonicHeight)?.let { it / 10f }

        /** The remote's sticks in -1..1 (mode 2): fore-aft and lateral on the right stick, yaw and vertical on the left. */
        fun readRemoteSticks(): List<Float> = listOf(
            RemoteControllerKey.KeyStickRightVertical, RemoteControllerKey.KeyStickRightHorizontal,
            RemoteControllerKey.KeyStickLeftHorizontal, RemoteControllerKey.KeyStickLeftVertical,
        ).map { (value(it) ?: 0) / 660f }

        /** The gimbal pitch speed last commanded. */
        fun getGimbalAttitude(): VirtualStickState = virtualStickState

        /**
         * Same value as getGimbalAttitude.
         */
        fun readVirtualStickState(): VirtualStickState = virtualStickState

        /**
         * Absolute pitch only, over a duration of 0.5; virtualStickState is left as it was.
         */
        fun setGimbalPitch(pitchDeg: Float) {
            val rotation = GimbalAngleRotation().apply {
                mode = GimbalAngleRotationMode.ABSOLUTE_ANGLE
                pitch = pitchDeg.toDouble()
                rollIgnored = true
                yawIgnored = true
                duration = 0.5
            }
            // Failures are only logged and the caller gets no result.
            keys.performAction(KeyTools.createKey(GimbalKey.KeyRotateByAngle), rotation,
                EmptyMsgResultCallback({}, { Log.w(TAG, "setGimbalPitch($pitchDeg) failed: $it") }))
        }

        /** Hears (pitch, roll, yaw, commanded pitch speed) on every gimbal attitude report; null stops it. */
        fun setGimbalAttitudeListener(listener: ((Float, Float, Float, Float) -> Unit)?) {
            // Replaces any earlier listener.
            gimbalAttitudeListener = listener
        }

        fun enableVirtualStick(onResult: (Boolean, String) -> Unit) {
            // Success marks virtual stick active and switches to advanced mode before onResult
            // runs; a null error becomes "".
            VirtualStickManager.getInstance().enableVirtualStick(AdvancedModeCallback { ok, error -> onResult(ok, error ?: "") })
        }

        /**
         * The default callback ignores the result, which is how reset calls it.
         */
        fun disableVirtualStick(onResult: (Boolean, String) -> Unit = { _, _ -> }) {
            VirtualStickManager.getInstance().disableVirtualStick(ResultCallback { ok, error -> onResult(ok, error ?: "") })
        }

        /** Sends the four stick inputs (see sendStickInput); false, nothing sent, while virtual stick is off. */
        fun sendVirtualStickCommand(pitch: Float, roll: Float, yaw: Float, throttle: Float): Boolean {
            // This check is the only gate; sendStickInput itself does not look at the flag.
            if (!virtualStickActive) return false
            sendStickInput(pitch, roll, yaw, throttle)
            return true
        }

        /**
         * Advanced-mode velocities in the aircraft's body frame: pitch right and roll forward in m/s,
         * yaw clockwise in deg/s, throttle up in m/s.
         */
        private fun sendStickInput(pitch: Float, roll: Float, yaw: Float, throttle: Float) {
            // Velocity control on every axis, with horizontal speeds in the body frame, so each
            // value is a speed rather than an angle or a position.
            VirtualStickManager.getInstance().sendVirtualStickAdvancedParam(VirtualStickFlightControlParam().apply {
                this.pitch = pitch.toDouble()
                this.roll = roll.toDouble()
                this.yaw = yaw.toDouble()
                verticalThrottle = throttle.toDouble()
                verticalControlMode = VerticalControlMode.VELOCITY
                rollPitchControlMode = RollPitchControlMode.VELOCITY
                yawControlMode = YawControlMode.ANGULAR_VELOCITY
                rollPitchCoordinateSystem = FlightCoordinateSystem.BODY
            })
            // Stamped after the send, whether or not the aircraft acted on it.
            setLastStick(StickInput(pitch, roll, yaw, throttle, SystemClock.elapsedRealtimeNanos()))
        }

        /** Turns the gimbal's pitch at value degrees per second. */
        fun setPitchCommand(value: Float) {
            // Roll and yaw speeds are 0, so only pitch turns.
            keys.performAction(KeyTools.createKey(GimbalKey.KeyRotateBySpeed), GimbalSpeedRotation(value.toDouble(), 0.0, 0.0),
                EmptyMsgResultCallback({}, { Log.w(TAG, "setPitchCommand($value) failed: $it") }))
            // Recorded at once, before any result, so the attitude listener's fourth value shows
            // the speed just commanded.
            setVirtualStickState(VirtualStickState(value, SystemClock.elapsedRealtimeNanos()))
        }

        /**
         * Zero stick input goes out only while virtual stick is active; the gimbal speed is set to
         * zero every time.
         */
        fun stopVirtualSticks() {
            if (virtualStickActive) sendStickInput(0f, 0f, 0f, 0f)
            setPitchCommand(0f)
        }
    }
}
