/*
 * Drives the USB path end to end under Robolectric: attach, the permission broadcast to
 * UsbPermissionReceiver, and detach. Progress is read from the DJI facade's status text and from
 * ProcessingGate. A second test checks that volume and camera keys shoot photos or toggle
 * recording, depending on StandInAircraft's camera mode. After each test the aircraft is
 * disconnected.
 */
package com.talralor.minifollow

import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import com.talralor.minifollow.dji.DjiBridge
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.value.camera.CameraMode
import dji.v5.manager.StandInAircraft
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DroneLinkTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val usb = app.getSystemService(UsbManager::class.java)
    /**
     * Manufacturer, model and version appear in the status text as "DJI/RC-N1/1.0".
     */
    private val rc = UsbAccessory("DJI", "RC-N1", "remote controller", "1.0", "", "rc-1")

    /**
     * idle runs only tasks already due; it does not advance the looper clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun startActivity(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    @After
    fun dropLink() {
        StandInAircraft.disconnect()
        idle()
    }

    @Test
    fun usbAttachPermissionAndDetachReachTheFacade() {
        val facade = app.appGraph.djiFacadeRef
        // The accessory is present but has no permission yet, so startup can only request it.
        shadowOf(usb).setAttachedUsbAccessory(rc)
        startActivity()
        // The probe reports the target without permission and holds the gate for its one request.
        assertTrue(facade.statusText(), facade.statusText().endsWith("USB resume accessory=DJI/RC-N1/1.0 | device=none"))
        // The gate stays busy while the permission request is outstanding and is freed by its
        // result.
        assertTrue(ProcessingGate.isBusy())

        shadowOf(usb).grantPermission(rc)
        // Delivered straight to the receiver, carrying the accessory and the granted flag the way
        // a permission result arrives.
        app.sendBroadcast(
            Intent(app, UsbPermissionReceiver::class.java)
                .setAction(UsbPermissionReceiver.ACTION_USB_PERMISSION)
                .putExtra(UsbManager.EXTRA_ACCESSORY, rc)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)
        )
        idle()
        // A granted permission leads to registration and a connected aircraft in one step.
        assertTrue(facade.statusText(), facade.statusText().contains("aircraft connected | USB permission accessory=DJI/RC-N1/1.0"))
        assertFalse(ProcessingGate.isBusy())

        shadowOf(usb).setAttachedUsbAccessory(null)
        // The detach broadcast is implicit, so it reaches whatever is registered for that action.
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED))
        idle()
        assertTrue(facade.statusText(), facade.statusText().endsWith("USB detached"))
    }

    @Test
    fun captureKeysFollowTheCameraMode() {
        shadowOf(usb).setAttachedUsbAccessory(rc)
        // Permission is granted before startup, so the launch probe connects without a permission
        // broadcast.
        shadowOf(usb).grantPermission(rc)
        val activity = startActivity()
        assertTrue(DjiBridge.isProductConnected())
        fun press(keyCode: Int) {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            idle()
        }
        fun photos() = StandInAircraft.getMediaFiles().count { it.fileName.endsWith(".JPG") }
        // == true treats a missing value as not recording.
        fun recording() = StandInAircraft.getValue(CameraKey.KeyIsRecording) == true
        // Recording starts off, so the first volume-down press below turns it on.
        StandInAircraft.setValue(CameraKey.KeyIsRecording, false)
        val before = photos()

        // Photo mode: volume-up shoots, volume-down starts recording.
        StandInAircraft.setValue(CameraKey.KeyCameraMode, CameraMode.PHOTO_NORMAL)
        press(KeyEvent.KEYCODE_VOLUME_UP)
        assertEquals(before + 1, photos())
        press(KeyEvent.KEYCODE_VOLUME_DOWN)
        assertTrue(recording())

        // Video mode: the camera key stops and starts recording, volume-down shoots.
        StandInAircraft.setValue(CameraKey.KeyCameraMode, CameraMode.VIDEO_NORMAL)
        // The first camera press stops the recording that volume-down started in photo mode.
        press(KeyEvent.KEYCODE_CAMERA)
        assertFalse(recording())
        press(KeyEvent.KEYCODE_CAMERA)
        assertTrue(recording())
        press(KeyEvent.KEYCODE_VOLUME_DOWN)
        // before + 2: one photo was taken in each mode.
        assertEquals(before + 2, photos())
    }
}
