/*
 * Connects a StateFlow of diagnostic commands to composition. One remembered handler runs each new
 * command, and then a toast lists what that command contained.
 */
package com.talralor.minifollow.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import app.bridge.LocalAppGraph
import app.diagnostics.DiagnosticCommand
import com.talralor.minifollow.R
import com.talralor.minifollow.diagnostics.DiagnosticCommandHandler
import com.talralor.minifollow.diagnostics.FollowDiagnosticAction
import com.talralor.minifollow.tracking.PersonBox
import com.talralor.minifollow.tracking.PosePersonTracker
import kotlinx.coroutines.flow.StateFlow

/**
 * Hands each diagnostic command from the deep links to DiagnosticCommandHandler and shows what it
 * did in a short toast. The trace toggle and session id are the ones the follow loop traces with.
 */
@Composable
internal fun DiagnosticCommandEffect(
    diagnosticFlow: StateFlow<DiagnosticCommand?>,
    followTraceEnabled: MutableState<Boolean>,
    followTraceSessionId: MutableState<String?>,
    readPerson: () -> PersonBox?,
    readVideoSize: () -> IntSize?,
    readLayoutSize: () -> IntSize,
    readTrackerTelemetry: () -> PosePersonTracker.TrackerTelemetry?,
    onFollowAction: (FollowDiagnosticAction) -> Unit,
) {
    val context = LocalContext.current
    val traceWriter = LocalAppGraph.current.traceWriter
    val scope = rememberCoroutineScope()
    // rememberUpdatedState lets the handler, which is built once, call the newest onFollowAction
    // from recomposition rather than the first one.
    val latestOnFollowAction by rememberUpdatedState(onFollowAction)
    // The other arguments are captured only on first composition. Passing different states or
    // readers later does not reach this handler.
    val handler = remember {
        DiagnosticCommandHandler(
            scope, traceWriter, followTraceEnabled, followTraceSessionId,
            readPerson, readVideoSize, readLayoutSize, readTrackerTelemetry, { latestOnFollowAction(it) },
        )
    }
    val command by diagnosticFlow.collectAsState()
    // The effect restarts when the collected value changes. A StateFlow does not re-emit a value
    // equal to its current one, so an equal command is not run twice. A null value does nothing.
    LaunchedEffect(command) {
        val current = command ?: return@LaunchedEffect
        handler.handle(current)
        // The session id is read after handle, so a trace started by this command shows its new
        // id.
        describeDiagnosticEffect(context, current, followTraceSessionId.value)?.let { showToast(context, it) }
    }
}

/**
 * Builds one line for each part present, in the order handle applies them. It returns null when
 * the command had none of them, so no empty toast is shown.
 */
private fun describeDiagnosticEffect(context: Context, command: DiagnosticCommand, sessionId: String?): String? =
    listOfNotNull(
        command.traceEnabled?.let { if (it) context.getString(R.string.diag_trace_on, sessionId) else context.getString(R.string.diag_trace_off) },
        command.syncMarker?.let { context.getString(R.string.diag_marker, it.name) },
        context.getString(R.string.diag_ident_stopped).takeIf { command.stopIdentification },
        command.gimbalIdentification?.let { context.getString(R.string.diag_ident_started, it.profileId) },
        command.followAction?.let { context.getString(R.string.diag_follow, it.name) },
    ).joinToString("\n").ifEmpty { null }
