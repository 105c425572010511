/*
 * Runs under Robolectric with a plain Application. TraceRecorder is a singleton, so the @After
 * step closes any session and clears the output directory, keeping one test's session from leaking
 * into the next. The single test walks one sequence through the session rules. Records outside a
 * session are dropped, reopening the open id keeps its file, and closing another id has no effect.
 * Opening a new id closes the current one, and closing with no id closes whichever is open.
 */
package app.diagnostics

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TraceRecorderTest {
    @get:Rule val folder = TemporaryFolder()

    @After
    fun reset() {
        TraceRecorder.closeSession()
        TraceRecorder.setOutputDirectory(null)
    }

    @Test
    fun sessionsKeepTheirFileUntilClosedAndDropRecordsOutsideOne() {
        TraceRecorder.setOutputDirectory(folder.root.path)
        TraceRecorder.appendRecord("before")
        // The !! makes the test fail at once if no session file could be opened.
        val a = TraceRecorder.openSession("a")!!
        TraceRecorder.appendRecord("one")
        // Reopening the open session keeps its file and content.
        assertEquals(a, TraceRecorder.openSession("a"))
        TraceRecorder.appendRecord("two")
        // Closing another id leaves "a" open.
        assertEquals(a, TraceRecorder.closeSession("b"))
        TraceRecorder.appendRecord("three")
        // Opening "b" closes "a"; closing with no id closes "b".
        val b = TraceRecorder.openSession("b")!!
        TraceRecorder.appendRecord("four")
        assertEquals(b, TraceRecorder.closeSession())
        TraceRecorder.appendRecord("after")
        // With no session open at this point, setting the directory returns null.
        assertNull(TraceRecorder.setOutputDirectory(folder.root.path))

        // Neither "before" nor "after" reaches a file, because no session was open when they were
        // appended.
        assertEquals(listOf("one", "two", "three"), a.readLines())
        assertEquals(listOf("four"), b.readLines())
    }
}
