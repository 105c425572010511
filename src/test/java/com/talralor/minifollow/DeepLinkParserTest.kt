/*
 * Checks how ParsedDeepLinkUri splits and decodes a raw query, and how parseDiagnosticUriString
 * maps query names to a DiagnosticCommand. Both snake_case and camelCase names are covered, along
 * with links that carry no action.
 */
package com.talralor.minifollow

import app.diagnostics.DiagnosticCommand
import app.diagnostics.DiagnosticSyncMarker
import app.diagnostics.GimbalIdentificationRequest
import com.talralor.minifollow.diagnostics.FollowDiagnosticAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DeepLinkParserTest {
    @Test
    fun rawQueryIsSplitBeforeDecodingAndRepeatedNamesKeepTheLastValue() {
        // Splitting happens before decoding, so b's %26 and %3D end up inside the value as & and
        // =. A bare c maps to null, + decodes to a space, and the second a replaces the first.
        val link = ParsedDeepLinkUri.parseAsDeepLinkUri("minifollowv2://diag/x?a=1&b=x%26y%3Dz&c&a=2+3")
        assertEquals(Triple("minifollowv2", "diag", "/x"), Triple(link.scheme, link.host, link.path))
        assertEquals(mapOf("a" to "2 3", "b" to "x&y=z", "c" to null), link.queryParameters)
        assertEquals(emptyMap<String, String?>(), ParsedDeepLinkUri.parseAsDeepLinkUri("minifollowv2://diag").queryParameters)
    }

    @Test
    fun diagnosticLinksNeedAnActionAndPreferSnakeCaseNames() {
        // The trailing lambda supplies the command id, so the expected command can name it as
        // "id".
        val parse = { query: String -> parseDiagnosticUriString("minifollowv2://diag?$query") { "id" } }
        // trace=on wins over traceEnabled=0, the unparseable trace_ttl_sec=x gives way to
        // traceTtlSec=30, " s " is trimmed to "s", and the unparseable host_mono_ns is dropped
        // from the marker.
        assertEquals(
            DiagnosticCommand(
                id = "id", traceEnabled = true, traceDurable = true, traceTtlSec = 30, sessionLabel = "s",
                gimbalIdentification = GimbalIdentificationRequest("step_v1", 0.4f, "s"),
                syncMarker = DiagnosticSyncMarker("m", hostEpochNs = 5L),
            ),
            parse("trace=on&traceEnabled=0&trace_mode=clean&trace_ttl_sec=x&traceTtlSec=30&session=+s+&gimbal=step_v1&amp=0.4&marker=m&host_epoch_ns=5&host_mono_ns=x"),
        )
        // gimbal=STOP sets stopIdentification and leaves no identification request;
        // follow_action=stop becomes the Stop action.
        val stop = parse("gimbal=STOP&follow_action=stop")!!
        assertEquals(Triple(true, null, FollowDiagnosticAction.Stop), Triple(stop.stopIdentification, stop.gimbalIdentification, stop.followAction))
        // Session, durability or a TTL alone are no action; other hosts are not diagnostic links.
        assertNull(parse("session=s&durable=1&trace_ttl_sec=5&trace=maybe"))
        // No id supplier is passed here, because a link to another host yields null before any id
        // would be needed.
        assertNull(parseDiagnosticUriString("minifollowv2://license?trace=1"))
    }
}
