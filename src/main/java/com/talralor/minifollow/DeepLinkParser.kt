/*
 * Turns deep links into diagnostic commands and license activation requests. Both the Android Uri
 * and the raw string entry points first convert their input into a ParsedDeepLinkUri, so one
 * private parser per link kind serves both. Each parser matches scheme and host case-insensitively
 * and reads query parameters under several alternate names. It returns null when the link doesn't
 * match or carries nothing to act on. idProvider is called only after a link is accepted.
 */
package com.talralor.minifollow

import android.net.Uri
import app.diagnostics.DiagnosticCommand
import app.diagnostics.DiagnosticSyncMarker
import app.diagnostics.GimbalIdentificationRequest
import com.talralor.minifollow.diagnostics.FollowDiagnosticAction
import com.talralor.minifollow.licensing.LicenseDeepLink
import java.util.Locale
import java.util.UUID

const val SCHEME_V2 = "minifollowv2"
const val HOST_NAME = "minifollow"
const val ACTIVATE_PATH = "/activate"
const val ACTIVATE_PATH_V2 = "/activate-v2"
const val SCHEME_V2_ALIAS = "minifollowv2"

fun parseDiagnosticUri(
    uri: Uri,
    idProvider: () -> String = { UUID.randomUUID().toString() },
): DiagnosticCommand? = parseDiagnosticLink(uri.toParsedDeepLinkUri(), idProvider)

private fun parseDiagnosticLink(
    link: ParsedDeepLinkUri,
    idProvider: () -> String,
): DiagnosticCommand? {
    val scheme = link.scheme?.lowercase(Locale.ROOT) ?: return null
    val host = link.host?.lowercase(Locale.ROOT) ?: return null
    // Diagnostic links must use the v2 scheme and the host "diag"; a missing scheme or host has
    // already returned null above.
    if (scheme != SCHEME_V2 || host != "diag") return null

    val session = link.getQueryParameter("session")?.trim()?.takeIf { it.isNotBlank() }
    // The elvis operator picks the raw string before parsing, so trace=maybe&traceEnabled=1 yields
    // null: "trace" wins even though it is unrecognised.
    val traceEnabled = (link.getQueryParameter("trace")
        ?: link.getQueryParameter("traceEnabled")).parseBoolean()
    val traceMode = link.getQueryParameter("trace_mode")
        ?: link.getQueryParameter("traceMode")
    // Unlike trace, each name is validated before falling back: trace_ttl_sec=0&traceTtlSec=30
    // gives 30, because zero, negative and non-numeric values become null.
    val traceTtlSec = link.getQueryParameter("trace_ttl_sec")?.toIntOrNull()?.takeIf { it > 0 }
        ?: link.getQueryParameter("traceTtlSec")?.toIntOrNull()?.takeIf { it > 0 }
    // Any one signal makes the trace durable, so durable=no&trace_mode=clean still gives true.
    val durable = link.getQueryParameter("durable")?.parseBoolean() == true ||
        traceMode.equals("durable", ignoreCase = true) ||
        traceMode.equals("clean", ignoreCase = true)
    val gimbal = link.getQueryParameter("gimbal") ?: link.getQueryParameter("gimbal_ident")
    val stopGimbal = gimbal?.equals("stop", ignoreCase = true) == true
    val amplitude = link.getQueryParameter("amp")?.toFloatOrNull()
        ?: link.getQueryParameter("amplitude")?.toFloatOrNull()
    // A request is built only for a non-blank profile other than "stop". amp=abc falls through to
    // "amplitude", and the amplitude defaults to 0.22 when neither parses.
    val gimbalRequest = gimbal
        ?.takeIf { it.isNotBlank() && !stopGimbal }
        ?.let { GimbalIdentificationRequest(profileId = it, amplitudeNormalized = amplitude ?: 0.22f, sessionLabel = session) }
    val followAction = FollowDiagnosticAction.parse(
        link.getQueryParameter("follow")
            ?: link.getQueryParameter("follow_action")
            ?: link.getQueryParameter("followAction"),
    )
    // The timestamps are optional, and unparseable values become null without dropping the marker.
    val marker = link.getQueryParameter("marker")?.trim()?.takeIf { it.isNotBlank() }?.let {
        DiagnosticSyncMarker(
            name = it,
            hostEpochNs = link.getQueryParameter("host_epoch_ns")?.toLongOrNull(),
            hostMonoNs = link.getQueryParameter("host_mono_ns")?.toLongOrNull(),
        )
    }

    // session, TTL and durability alone are not actionable, so "?session=x&trace_ttl_sec=60"
    // returns null.
    if (traceEnabled == null && gimbalRequest == null && !stopGimbal && followAction == null && marker == null) {
        return null
    }

    return DiagnosticCommand(
        id = idProvider(),
        traceEnabled = traceEnabled,
        traceDurable = durable,
        traceTtlSec = traceTtlSec,
        sessionLabel = session,
        gimbalIdentification = gimbalRequest,
        stopIdentification = stopGimbal,
        followAction = followAction,
        syncMarker = marker,
    )
}

/**
 * Malformed strings make the java.net.URI constructor throw instead of returning null.
 */
fun parseDiagnosticUriString(
    rawUri: String,
    idProvider: () -> String = { UUID.randomUUID().toString() },
): DiagnosticCommand? = parseDiagnosticLink(ParsedDeepLinkUri.parseAsDeepLinkUri(rawUri), idProvider)

fun parseLicenseUri(
    uri: Uri,
    idProvider: () -> String = { UUID.randomUUID().toString() },
): LicenseDeepLink? = parseLicenseLink(uri.toParsedDeepLinkUri(), idProvider)

private fun parseLicenseLink(
    link: ParsedDeepLinkUri,
    idProvider: () -> String,
): LicenseDeepLink? {
    val scheme = link.scheme?.lowercase(Locale.ROOT) ?: return null
    // Unlike the diagnostic parser, a missing host does not reject the link here; it simply fails
    // the host comparisons below.
    val host = link.host?.lowercase(Locale.ROOT)
    val isV2Scheme = (scheme == SCHEME_V2 || scheme == SCHEME_V2_ALIAS)
    val isLegacyScheme = scheme == "minifollow"
    val isExpectedCustomScheme = (isV2Scheme || isLegacyScheme) && host == "license"
    // The HTTPS form also needs its path to begin with one of the two activation paths.
    val isExpectedHttpsHost = scheme == "https" && host == "links.example" &&
        (link.path?.startsWith(ACTIVATE_PATH_V2) == true || link.path?.startsWith(ACTIVATE_PATH) == true)
    if (!(isExpectedCustomScheme || isExpectedHttpsHost)) return null

    // Key aliases are tried in order, and the first present one wins even if it is blank.
    val key = link.getQueryParameter("key")
        ?: link.getQueryParameter("license")
        ?: link.getQueryParameter("licenseKey")
    val email = link.getQueryParameter("email")
    val auto = link.getQueryParameter("auto") ?: link.getQueryParameter("autoActivate")
    // This is stricter than parseBoolean: there is no trimming and "on" is not accepted, so
    // auto=on gives false.
    val autoActivate = auto == "1" || auto.equals("true", ignoreCase = true) || auto.equals("yes", ignoreCase = true)
    val source = link.getQueryParameter("source")
    // At least one of key or email must be non-blank; the other may be null or blank in the
    // result.
    if (key.isNullOrBlank() && email.isNullOrBlank()) return null
    return LicenseDeepLink(
        id = idProvider(),
        licenseKey = key,
        email = email,
        autoActivate = autoActivate,
        source = source,
    )
}

fun parseLicenseUriString(
    rawUri: String,
    idProvider: () -> String = { UUID.randomUUID().toString() },
): LicenseDeepLink? = parseLicenseLink(ParsedDeepLinkUri.parseAsDeepLinkUri(rawUri), idProvider)

/**
 * Values are trimmed and lowercased. Null or unrecognised text gives null, so callers can tell an
 * absent flag from an explicit false.
 */
fun String?.parseBoolean(): Boolean? =
    when (this?.trim()?.lowercase(Locale.ROOT)) {
        "1", "true", "yes", "on" -> true
        "0", "false", "no", "off" -> false
        else -> null
    }

/**
 * Uri.getQueryParameter returns decoded values and, for a repeated name, its first occurrence.
 */
private fun Uri.toParsedDeepLinkUri(): ParsedDeepLinkUri = ParsedDeepLinkUri(
    scheme = scheme,
    host = host,
    path = path,
    queryParameters = queryParameterNames.associateWith { getQueryParameter(it) },
)
