/*
 * Runs DiagnosticCommandHandler inside runTest's virtual time against a FollowRig. Trace links
 * open and close sessions, writing follow-cycle records and the sync marker to a file named after
 * the session. A TTL ends the trace without another link, and the gimbal step profile reaches the
 * vehicle as pitch commands. Follow actions the handler emits are collected in actions. After each
 * test FollowCtlTracer's session is stopped and its output directory cleared.
 */
package com.talralor.minifollow.diagnostics

import android.app.Application
import androidx.compose.ui.unit.IntSize
import app.bridge.TelemetryBridge
import app.diagnostics.FollowCtlTracer
import com.talralor.minifollow.parseDiagnosticUriString
import com.talralor.minifollow.ui.follow.control.FollowRig
import com.talralor.minifollow.ui.model.FollowMode
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiagnosticCommandHandlerTest {
    @get:Rule val folder = TemporaryFolder()

    private val rig = FollowRig()
    private val actions = mutableListOf<FollowDiagnosticAction>()

    /**
     * The test scope is passed as the handler's scope, so its delays run on virtual time; both
     * size suppliers report 1000 x 1000.
     */
    private fun TestScope.handler() = DiagnosticCommandHandler(
        this, TelemetryBridge, rig.traceEnabled, rig.traceSessionId,
        { rig.person }, { IntSize(1000, 1000) }, { IntSize(1000, 1000) }, { null },
        { actions += it }, rig.vehicle,
    )

    /**
     * The !! fails the test if the query yields no command; the id is fixed as "id1".
     */
    private fun link(query: String) = parseDiagnosticUriString("minifollowv2://diag?$query") { "id1" }!!

    @After
    fun closeTrace() {
        FollowCtlTracer.stopSession(null)
        FollowCtlTracer.setOutputDirectory(null)
    }

    @Test
    fun traceLinkWritesFollowRecordsAndMarkerToTheSessionFile() = runTest {
        FollowCtlTracer.setOutputDirectory(folder.root.path)
        val handler = handler()
        // follow=static emits the Static action, and the marker and its host_mono_ns go into the
        // new t1 session's file.
        handler.handle(link("trace=1&session=t1&marker=clap&host_mono_ns=42&follow=static"))
        assertTrue(rig.traceEnabled.value)
        rig.personAt(400f, 300f, 600f, 700f)
        rig.runTicks(this, FollowMode.Static)
        handler.handle(link("trace=0"))

        assertFalse(rig.traceEnabled.value)
        assertEquals(listOf(FollowDiagnosticAction.Static), actions)
        val lines = File(folder.root, "t1.trace").readLines()
        assertTrue(lines.any { "kind=event" in it && "name=sync_marker" in it && "marker=clap" in it && "host_mono_ns=42" in it })
        // runTicks is expected to produce exactly 10 static follow cycles tagged with session t1.
        assertEquals(10, lines.count { "kind=follow_cycle" in it && "sid=t1" in it && "mode=static" in it })
        // Turning the trace off closes the session, and its loop-exit event is the file's last
        // line.
        assertTrue(lines.last().contains("name=follow_loop_exit"))

        // A TTL turns the trace off by itself.
        handler.handle(link("trace=1&session=t2&trace_ttl_sec=2"))
        // 2001 ms is 1 ms past the 2 s TTL; turning the trace off also clears the session id.
        advanceTimeBy(2_001L)
        assertFalse(rig.traceEnabled.value)
        assertEquals(null, rig.traceSessionId.value)
    }

    @Test
    fun gimbalLinkPlaysTheStepProfileThroughTheGimbal() = runTest {
        FollowCtlTracer.setOutputDirectory(folder.root.path)
        val handler = handler()
        handler.handle(link("gimbal=step_v1&amp=0.5&session=g"))
        advanceUntilIdle()

        // 0.5 x the 40 deg/s command limit, one command per 100 ms period, then a final stop.
        val runs = rig.vehicle.pitchCommands.fold(mutableListOf<Pair<Float, Int>>()) { acc, c ->
            if (acc.lastOrNull()?.first == c) acc[acc.lastIndex] = c to acc.last().second + 1 else acc += c to 1
            acc
        }
        // 20 is 0.5 x 40 and 10 is half of that; the counts add up to 100 commands.
        assertEquals(listOf(0f to 15, 20f to 12, 0f to 12, -20f to 12, 0f to 12, 10f to 11, -10f to 11, 0f to 15), runs)
        val session = rig.traceSessionId.value!!
        // The session id is built from the profile name and the link's session label, with a
        // suffix after them.
        assertTrue(session.startsWith("gimbal_step_v1_g_"))
        // Closing the trace before reading ensures the file holds every record.
        handler.handle(link("trace=0"))
        assertEquals(99, File(folder.root, "$session.trace").readLines().count { "kind=gimbal_ident" in it })
    }
}
