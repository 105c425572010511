package app.bridge

/**
 * The app's handle on the drone: USB state from the activity and the permission receiver, the
 * hardware capture keys, the SDK version and status, and the drone services for the screen.
 */
interface DjiFacade : ConnectionCallbacks {
    val camera: CameraControl
    val status: FlightStatus
    val gimbal: GimbalControl
    val connectionManager: ConnectionCallbacks
    val flightControl: FlightControl

    fun applyUsbState(targetConnected: Boolean, hasPermission: Boolean, statusText: String)

    fun onPermissionResult(present: Boolean, hasPermission: Boolean, source: String)

    /** Takes a photo in photo mode; starts or stops recording in video mode. */
    fun onPrimaryKeyPressed()

    /** The other capture action: starts or stops recording in photo mode; takes a photo in video mode. */
    fun onVolumeDownPressed()

    fun sdkVersion(): String

    /** USB, registration and product state in one line, for the home screen. */
    fun statusText(): String
}
