/*
 * Robolectric coroutine tests that run FollowControlLoop through a fresh FollowRig per case and
 * judge it by what RecordingVehicle recorded after about 500 ms of virtual time. They cover a
 * person right of and smaller than the reference in Full and Static mode, no person, and manual
 * input with and without locked sticks. They also cover release of the virtual stick after
 * cancellation or a refused enable.
 */
package com.talralor.minifollow.ui.follow.control

import android.app.Application
import com.talralor.minifollow.ui.model.FollowMode
import com.talralor.minifollow.ui.model.FollowStage
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Stick commands are recorded as (pitch = rightward m/s, roll = forward m/s, yaw deg/s, throttle m/s).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FollowControlLoopTest {

    @Test
    fun personRightAndSmallerTurnsRightAndApproachesOnlyInFullMode() = runTest {
        // Centre x 0.4 (right of the reference 0), height 0.2 (half the reference 0.4), above centre.
        val full = FollowRig().apply { personAt(600f, 200f, 800f, 400f) }
        full.runTicks(this, FollowMode.Full)
        // Only the last command is read, after the loop has had time to react.
        val (_, forward, yaw, _) = full.vehicle.sticks.last()
        assertTrue("yaw $yaw", yaw > 0f)
        assertTrue("forward $forward", forward > 0f)
        // The person box sits above the image centre (centre y 300 of 1000), and the last
        // setPitchCommand value is positive.
        assertTrue(full.vehicle.pitchCommands.last() > 0f)
        assertEquals(listOf(FollowStage.Armed, FollowStage.Following, FollowStage.Idle), full.stages)

        val static = FollowRig().apply { personAt(600f, 200f, 800f, 400f) }
        static.runTicks(this, FollowMode.Static)
        assertTrue(static.vehicle.sticks.last()[2] > 0f)
        // In Static mode the last command still turns but has exactly zero forward speed.
        assertEquals(0f, static.vehicle.sticks.last()[1])
    }

    @Test
    fun noPersonHoldsStillAndLockSticksZeroTheManualAxes() = runTest {
        val idle = FollowRig()
        idle.runTicks(this, FollowMode.Full)
        assertTrue(idle.vehicle.sticks.isNotEmpty())
        // With no person the loop keeps sending commands, all of them zero.
        assertTrue(idle.vehicle.sticks.all { it == listOf(0f, 0f, 0f, 0f) })
        assertTrue(idle.vehicle.pitchCommands.all { it == 0f })

        val manual = FollowRig().apply { this.manual = FollowManualControlInput(0f, 1f, 1f, 1f) }
        manual.runTicks(this, FollowMode.Static)
        val (right, _, yaw, up) = manual.vehicle.sticks.last()
        // Of the recorded command only right, yaw and climb are checked.
        assertTrue("manual $right $yaw $up", right > 0f && yaw > 0f && up > 0f)

        val locked = FollowRig().apply { this.manual = FollowManualControlInput(1f, 1f, 1f, 1f); lockSticks = true }
        locked.runTicks(this, FollowMode.Static)
        assertTrue(locked.vehicle.sticks.all { it == listOf(0f, 0f, 0f, 0f) })
    }

    @Test
    fun cancelOrRefusalReleasesTheVirtualStick() = runTest {
        val rig = FollowRig()
        rig.runTicks(this, FollowMode.Full)
        assertEquals(false, rig.vehicle.enabled)
        assertEquals(1, rig.vehicle.disableCalls)
        assertEquals(1, rig.vehicle.stopCalls)

        val refused = FollowRig(RecordingVehicle(refuseEnable = true))
        refused.runTicks(this, FollowMode.Full)
        assertTrue(refused.vehicle.sticks.isEmpty())
        // The refusal prefix and the vehicle's reason are joined with a space.
        assertEquals("Refused: motors off", refused.error)
        assertEquals(FollowStage.Idle, refused.stages.last())
    }
}
