/*
 * One diagnostic request, keyed by id. Every other field defaults to null or false, so a command
 * fills in only the parts it uses.
 */
package app.diagnostics

import com.talralor.minifollow.diagnostics.FollowDiagnosticAction

data class DiagnosticCommand(
    val id: String,
    val traceEnabled: Boolean? = null,
    val traceDurable: Boolean = false,
    val traceTtlSec: Int? = null,
    val sessionLabel: String? = null,
    val gimbalIdentification: GimbalIdentificationRequest? = null,
    val stopIdentification: Boolean = false,
    val followAction: FollowDiagnosticAction? = null,
    val syncMarker: DiagnosticSyncMarker? = null,
)
