/*
 * Exercises DjiBridge against StandInAircraft: registration held back by a pending USB permission,
 * photos and the media list, camera settings, takeoff and landing, and virtual stick. start resets
 * the aircraft, applies a USB state and attaches the bridge. Apart from registration, each test
 * checks its callbacks' results right after the calls without idling, so those callbacks have
 * already run by then. Each test disconnects the aircraft afterwards.
 */
package com.talralor.minifollow.dji

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.value.camera.CameraExposureCompensation
import dji.sdk.keyvalue.value.camera.CameraISO
import dji.sdk.media.MediaFile
import dji.v5.manager.StandInAircraft
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class DjiBridgeTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * true reports a target without permission, so registration waits; false reports no USB
     * target, and registration goes ahead on attach.
     */
    private fun start(usbPermissionPending: Boolean = false) {
        StandInAircraft.reset()
        DjiBridge.applyUsbState(targetConnected = usbPermissionPending, hasPermission = false, statusText = "test")
        DjiBridge.attach(ApplicationProvider.getApplicationContext())
        // Lets the work posted by attach run.
        idle()
    }

    @After
    fun disconnect() {
        StandInAircraft.disconnect()
        idle()
    }

    @Test
    fun registrationWaitsForUsbPermissionThenProductConnectsAndDisconnects() {
        start(usbPermissionPending = true)
        assertFalse(DjiBridge.isRegistered())
        assertFalse(DjiBridge.isProductConnected())

        // Target present with permission granted, which releases the waiting registration.
        DjiBridge.onPermissionResult(present = true, hasPermission = true, source = "permission")
        idle()
        assertTrue(DjiBridge.isRegistered())
        assertTrue(DjiBridge.isProductConnected())
        assertTrue(DjiBridge.statusText().contains("aircraft connected"))

        StandInAircraft.disconnect()
        idle()
        assertFalse(DjiBridge.isProductConnected())
    }

    @Test
    fun photoTakenAppearsInMediaList() {
        start()
        var shots = 0
        // Only the third callback is used, counting photo events; the others are no-ops.
        DjiBridge.addStateListener({}, { _, _ -> }, { shots++ }, {}, {})
        var shot = false
        DjiBridge.shootPhoto { ok, _ -> shot = ok }
        var files: List<MediaFile> = emptyList()
        DjiBridge.fetchMediaList { ok, _, list -> if (ok) files = list }
        // Released only after the calls, and the assertions below show their results were already
        // delivered.
        DjiBridge.release()

        assertTrue(shot)
        assertEquals(1, shots)
        assertEquals(listOf("DJI_0001.JPG"), files.map { it.fileName })
    }

    @Test
    fun cameraSettingsSetAreReadBack() {
        start()
        // The aircraft offers whole and third steps; 0.6 EV lands on the nearest, 0.7.
        StandInAircraft.setValue(
            CameraKey.KeyExposureCompensationRange,
            listOf(CameraExposureCompensation.NEG_0EV, CameraExposureCompensation.POS_0P3EV, CameraExposureCompensation.POS_0P7EV)
        )
        var applied: Float? = null
        // 0.6 is 0.1 from 0.7 and 0.3 from 0.3, so the nearest offered step, 0.7, is applied and
        // read back.
        DjiBridge.setExposureCompensation(0.6f) { ok, ev, _ -> if (ok) applied = ev }
        assertEquals(0.7f, applied)
        assertEquals(0.7f, DjiBridge.getExposureCompensation())

        var iso: String? = null
        DjiBridge.setManualIso("400") { ok, value, _ -> if (ok) iso = value }
        assertEquals("400", iso)
        assertEquals(CameraISO.ISO_400, StandInAircraft.getValue(CameraKey.KeyISO))
        var unknownIsoRefused = false
        // "ISO 7" matches no CameraISO value, so the call reports failure.
        DjiBridge.setManualIso("ISO 7") { ok, _, _ -> unknownIsoRefused = !ok }
        assertTrue(unknownIsoRefused)

        DjiBridge.setWhiteBalanceKelvin(5600) { _, _, _ -> }
        // Setting a Kelvin value also switches auto white balance off.
        assertEquals(DjiBridge.CameraModeState(whiteBalanceAuto = false, kelvin = 5600), DjiBridge.getWhiteBalanceMode())
        DjiBridge.setWhiteBalanceAuto(true) { _, _, _ -> }
        assertEquals(true, DjiBridge.isWhiteBalanceAuto())
    }

    @Test
    fun takeOffThenLandingChangesFlyingState() {
        start()
        assertFalse(DjiBridge.isFlying())
        DjiBridge.startAutoTakeoff { _, _ -> }
        assertTrue(DjiBridge.isFlying())
        assertTrue(DjiBridge.isMotorsOn())
        assertFalse(DjiBridge.isLanded())

        DjiBridge.startAutoLanding { _, _ -> }
        assertFalse(DjiBridge.isFlying())
        assertTrue(DjiBridge.isLanded())
    }

    @Test
    fun virtualStickCommandReachesAircraftOnlyWhileEnabled() {
        start()
        // Before enabling, the command is refused and nothing reaches the aircraft.
        assertFalse(DjiBridge.sendVirtualStickCommand(1f, 0f, 0f, 0f))
        assertNull(StandInAircraft.getVirtualStickParam())

        var enabled = false
        DjiBridge.enableVirtualStick { ok, _ -> enabled = ok }
        assertTrue(enabled)
        // The aircraft receives the values exactly as given, as doubles, hence the 1e-6 tolerance.
        assertTrue(DjiBridge.sendVirtualStickCommand(1.5f, 0f, 20f, -0.5f))
        val param = StandInAircraft.getVirtualStickParam()
        assertEquals(1.5, param.pitch, 1e-6)
        assertEquals(20.0, param.yaw, 1e-6)
        assertEquals(-0.5, param.verticalThrottle, 1e-6)

        DjiBridge.disableVirtualStick()
        assertFalse(DjiBridge.isVirtualStickEnabled())
        assertFalse(DjiBridge.sendVirtualStickCommand(1f, 0f, 0f, 0f))
        assertNull(StandInAircraft.getVirtualStickParam())

        // With the aircraft refusing, enabling fails with a non-empty message and the bridge stays
        // disabled.
        StandInAircraft.refuseVirtualStick(true)
        var error = ""
        DjiBridge.enableVirtualStick { ok, message -> if (!ok) error = message }
        assertTrue(error.isNotEmpty())
        assertFalse(DjiBridge.isVirtualStickEnabled())
    }
}
