/*
 * Helpers for the home screen's in-app update flow and its outbound links. fetchUpdateInfo reads a
 * JSON manifest off the main thread into UpdateInfo, which compareVersions and describeUpdate help
 * judge and label. enqueueApkDownload hands the APK to DownloadManager and queryDownloadStatus
 * reports progress. Once the download ends, handleDownloadComplete checks it through
 * queryDownloadResult and canInstallPackages, then launches the package installer. Most platform
 * calls are wrapped in runCatching, so failures show up as null, false or a callback instead of
 * exceptions.
 */
package com.talralor.minifollow.ui

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Patterns
import androidx.browser.customtabs.CustomTabsIntent
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Scheme used by buildLicenseUrl for the app's own license deep link.
 */
const val uriScheme = "minifollowv2"

/**
 * Blank input, or a result that ends up blank, gives "latest", so the label part of the file name
 * built in enqueueApkDownload is never empty.
 */
fun sanitizeFileLabel(raw: String): String {
    if (raw.isBlank()) return "latest"
    return raw.trim().replace(Regex(""), "_").trim(*charArrayOf()).ifBlank { "latest" }
}

/**
 * If name already has a non-blank value, url comes back unchanged. Otherwise the query is rebuilt
 * from queryParameterNames, re-adding only the first value of each key, so "?a=1&a=2" becomes
 * "?a=1&name=value". A present but blank value such as "?name=" is kept, and a second name entry
 * is appended after it.
 */
fun appendQueryParamIfMissing(url: String, name: String, value: String): String {
    val uri = Uri.parse(url)
    if (!uri.getQueryParameter(name).isNullOrBlank()) return url
    val builder = uri.buildUpon().clearQuery()
    uri.queryParameterNames.forEach { key -> builder.appendQueryParameter(key, uri.getQueryParameter(key)) }
    builder.appendQueryParameter(name, value)
    return builder.build().toString()
}

/**
 * source=app is always added. With an email and auto set, the query is
 * email=<encoded>&auto=1&source=app, in that order.
 */
internal fun buildLicenseUrl(email: String?, auto: Boolean): String {
    val cleanEmail = email?.trim().orEmpty()
    val params = mutableListOf<String>()
    if (cleanEmail.isNotBlank()) params.add("email=${Uri.encode(cleanEmail)}")
    if (auto) params.add("auto=1")
    params.add("source=app")
    val query = params.joinToString("&")
    return if (query.isBlank()) "$uriScheme://license" else "$uriScheme://license?$query"
}

/**
 * Placeholders are substituted in the raw string before any query rebuilding, and a blank email
 * leaves "{email}" in place. The purchase token and email are then added as query parameters only
 * when the URL does not already carry them.
 */
internal fun buildCheckoutUrl(baseUrl: String, email: String?, deepLink: String, purchaseToken: String?): String {
    val cleanEmail = email?.trim().orEmpty()
    var url = baseUrl
    if (url.contains("{email}") && cleanEmail.isNotBlank()) url = url.replace("{email}", Uri.encode(cleanEmail))
    if (url.contains("{deeplink}")) url = url.replace("{deeplink}", Uri.encode(deepLink))
    val cleanPurchaseToken = purchaseToken?.trim().orEmpty()
    if (cleanPurchaseToken.isNotBlank()) {
        url = appendQueryParamIfMissing(url, "checkout[custom][purchase_token]", cleanPurchaseToken)
    }
    return if (cleanEmail.isNotBlank()) {
        appendQueryParamIfMissing(url, "checkout[email]", cleanEmail)
    } else {
        url
    }
}

/**
 * Returns null below API 26, so openUnknownSourcesSettings does nothing there. The intent points
 * at this app's own package entry.
 */
fun unknownSourcesSettingsIntent(context: Context): Intent? {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
    val packageUri = Uri.parse("package:${context.packageName}")
    return Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)
}

/**
 * Below API 26 there is no per-app install permission to query, so the result is true.
 */
fun canInstallPackages(context: Context): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
    context.packageManager.canRequestPackageInstalls()

/**
 * A positive result means latest is newer. Missing trailing parts count as 0, so [1,2] equals
 * [1,2,0], and [1,10] against [1,9] is positive. If either side yields no numeric parts, plain
 * string ordering is used instead.
 */
fun compareVersions(latest: String, current: String): Int {
    val latestParts = parseVersionParts(latest)
    val currentParts = parseVersionParts(current)
    if (latestParts.isEmpty() || currentParts.isEmpty()) return latest.compareTo(current)
    val maxSize = max(latestParts.size, currentParts.size)
    for (index in 0 until maxSize) {
        val latestPart = latestParts.getOrNull(index) ?: 0
        val currentPart = currentParts.getOrNull(index) ?: 0
        if (latestPart != currentPart) return latestPart.compareTo(currentPart)
    }
    return 0
}

/**
 * Returns the DownloadManager id of the first destination that enqueues, or null when the URL is
 * blank or unparsable, or when every attempt throws.
 */
fun enqueueApkDownload(
    context: Context,
    downloadManager: DownloadManager,
    apkUrl: String,
    title: String,
    description: String,
    fileLabel: String
): Long? {
    if (apkUrl.isBlank()) return null
    val uri = runCatching { Uri.parse(apkUrl) }.getOrNull() ?: return null
    // The millisecond timestamp keeps repeated downloads of the same label from sharing a file
    // name.
    val fileName = "MiniFollow-${sanitizeFileLabel(fileLabel)}-${System.currentTimeMillis()}.apk"

    // First attempt: the app-specific external Downloads directory. Each attempt builds a fresh
    // request.
    runCatching {
        buildApkRequest(uri, title, description)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
    }.getOrNull()?.let { request ->
        runCatching { downloadManager.enqueue(request) }.getOrNull()?.let { enqueued -> return enqueued }
    }

    // Fallback: public Downloads directory when app-specific storage fails.
    runCatching {
        buildApkRequest(uri, title, description)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
    }.getOrNull()?.let { request ->
        runCatching { downloadManager.enqueue(request) }.getOrNull()?.let { enqueued -> return enqueued }
    }

    // With no destination set, DownloadManager chooses its own default location.
    return runCatching {
        val request = buildApkRequest(uri, title, description)
        downloadManager.enqueue(request) // Last resort: default download location.
    }.getOrNull()
}

/**
 * The notification stays visible after completion, and the download may use metered and roaming
 * networks.
 */
private fun buildApkRequest(uri: Uri, title: String, description: String): DownloadManager.Request {
    return DownloadManager.Request(uri).apply {
        setTitle(title)
        setDescription(description)
        setMimeType("application/vnd.android.package-archive")
        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        setAllowedOverMetered(true)
        setAllowedOverRoaming(true)
    }
}

/**
 * Runs on Dispatchers.IO with 8-second connect and read timeouts. Any exception, including
 * malformed JSON, yields null.
 */
suspend fun fetchUpdateInfo(url: String, expectedApplicationId: String): UpdateInfo? = withContext(Dispatchers.IO) {
    runCatching {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 8000
            readTimeout = 8000
            setRequestProperty("Accept", "application/json")
        }
        val code = connection.responseCode
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream
        val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        // Non-2xx responses and empty bodies both end with null, even though the error stream was
        // read.
        if (code !in 200..299 || body.isBlank()) return@runCatching null
        val json = JSONObject(body)
        val apkUrl = json.optString("apkUrl", "").trim()
        // Zero or negative versionCode and uploadedEpoch count as absent, but at least one of them
        // must remain.
        val versionCode = json.optInt("versionCode", -1).takeIf { it > 0 }
        val uploadedEpoch = json.optLong("uploadedEpoch", 0).takeIf { it > 0 }
        if (apkUrl.isBlank() || (versionCode == null && uploadedEpoch == null)) return@runCatching null
        // packageName is consulted only when applicationId is missing or JSON null. A remote id
        // that cleans to null skips the match check below.
        val remoteAppId = cleanOrNull(
            jsonStringOrNull(json, "applicationId") ?: jsonStringOrNull(json, "packageName")
        )
        if (!remoteAppId.isNullOrBlank() && remoteAppId != expectedApplicationId) return@runCatching null
        UpdateInfo(
            versionCode = versionCode,
            versionName = cleanOrNull(jsonStringOrNull(json, "versionName")),
            apkUrl = apkUrl,
            notes = cleanOrNull(jsonStringOrNull(json, "notes")),
            uploadedEpochSec = uploadedEpoch
        )
    }.getOrNull()
}

fun formatFileSize(bytes: Long): String {
    if (bytes <= 0L) return ""
    // Divides by 1024 until the value drops below 1024 or the last unit is reached, so 1536 ends
    // as 1.5 at unit index 1.
    val units = arrayOf("", "", "", "", "")
    var value = bytes.toDouble()
    var unitIndex = 0
    while (value >= 1024.0 && unitIndex < units.lastIndex) {
        value /= 1024.0
        unitIndex++
    }
    return "".format(Locale.getDefault(), value, units[unitIndex])
}

/**
 * SimpleDateFormat uses the device time zone, so the same epoch can print as different days in
 * different zones. Locale.US keeps the digits ASCII.
 */
fun formatReleaseDate(epochSec: Long): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val ms = epochSec * 1000L
    return formatter.format(Date(ms))
}

/**
 * For example, ("Download failed", 404) gives "Download failed (code 404)".
 */
fun appendErrorCode(base: String, code: Int?): String {
    return if (code == null) base else "$base (code $code)"
}

/**
 * Fallback order is versionName, then versionCode, then the upload date, then "-".
 */
fun describeUpdate(info: UpdateInfo): String {
    cleanOrNull(info.versionName)?.let { return it }
    info.versionCode?.toString()?.takeIf { it.isNotBlank() }?.let { return it }
    info.uploadedEpochSec?.let { return formatReleaseDate(it) }
    return "-"
}

/**
 * Returns true only after the installer activity starts. A missing download row reports
 * onDownloadFailed(null). A failed status, or a successful one without a file URI, passes
 * DownloadManager's reason code. A missing install permission calls onInstallPermission and then
 * opens the settings screen.
 */
fun handleDownloadComplete(
    context: Context,
    downloadManager: DownloadManager,
    downloadId: Long,
    onDownloadFailed: (Int?) -> Unit,
    onInstallFailed: () -> Unit,
    onInstallPermission: () -> Unit
): Boolean {
    val result = queryDownloadResult(downloadManager, downloadId) ?: return false.also {
        onDownloadFailed(null)
    }
    if (result.statusCode != DownloadManager.STATUS_SUCCESSFUL) {
        onDownloadFailed(result.reasonOrNull)
        return false
    }
    val uri = result.uriOrNull ?: run {
        onDownloadFailed(result.reasonOrNull)
        return false
    }
    if (!canInstallPackages(context)) {
        onInstallPermission()
        openUnknownSourcesSettings(context)
        return false
    }
    if (!openApkInstaller(context, uri)) {
        onInstallFailed()
        return false
    }
    return true
}

/**
 * The read grant lets the installer open a content URI, and NEW_TASK is needed when context is not
 * an Activity. Any exception from startActivity, such as having no handler, gives false.
 */
fun openApkInstaller(context: Context, uri: Uri): Boolean {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    return runCatching {
        context.startActivity(intent)
        true
    }.getOrDefault(false)
}

/**
 * Trims the value. Blank text and the literal "null" in any case (" NULL " included) become null.
 */
fun cleanOrNull(value: String?): String? {
    val trimmed = value?.trim().orEmpty()
    if (trimmed.isBlank()) return null
    if (trimmed.equals("null", ignoreCase = true)) return null
    return trimmed
}

// Strips fixed tokens and turns non-breaking spaces into plain spaces.
fun cleanText(value: String?): String? {
    // Blank input gives null. Text that becomes blank only after the tokens are removed is still
    // returned as an empty string.
    var text = value?.trim().orEmpty()
    if (text.isBlank()) return null
    listOf("", "", "", "").forEach { token ->
        text = text.replace(token, "")
    }
    return text.replace('\u00A0', ' ')
}

/**
 * Custom Tabs are tried first. If launching them throws, a plain ACTION_VIEW is tried, and a
 * failure there is silently ignored. A blank URL does nothing.
 */
fun openUrl(context: Context, url: String) {
    if (url.isBlank()) return
    val target = Uri.parse(url)
    val customTabs = runCatching {
        CustomTabsIntent.Builder()
            .setShowTitle(true)
            .build()
            .launchUrl(context, target)
    }
    if (customTabs.isSuccess) return
    runCatching {
        val intent = Intent(Intent.ACTION_VIEW, target).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}

/**
 * Addresses that fail Patterns.EMAIL_ADDRESS are dropped without feedback. If no app accepts
 * SENDTO, the mailto URI is handed to openUrl.
 */
fun sendEmail(context: Context, email: String) {
    val clean = email.trim()
    if (clean.isBlank()) return
    if (!Patterns.EMAIL_ADDRESS.matcher(clean).matches()) return
    val target = Uri.parse("mailto:$clean")
    val mailResult = runCatching {
        val intent = Intent(Intent.ACTION_SENDTO, target).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(clean))
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
    if (mailResult.isFailure) {
        openUrl(context, target.toString())
    }
}

fun openUnknownSourcesSettings(context: Context) {
    val intent = unknownSourcesSettingsIntent(context) ?: return
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    runCatching { context.startActivity(intent) }
}

/**
 * Returns null for a missing key or a JSON null. optString turns other values into their text, so
 * a number 3 becomes "3".
 */
private fun jsonStringOrNull(json: JSONObject, key: String): String? {
    if (json.isNull(key)) return null
    return json.optString(key)
}

/**
 * Each part keeps only its leading digits, so "10rc1" gives 10. Parts that start with a non-digit,
 * or whose digits overflow Int, are dropped.
 */
fun parseVersionParts(value: String): List<Int> {
    val cleaned = value.trim().trimStart(*charArrayOf())
    if (cleaned.isBlank()) return emptyList()
    return cleaned
        .split(*charArrayOf())
        .mapNotNull { part ->
            val digits = part.takeWhile { it.isDigit() }
            digits.toIntOrNull()
        }
}

/**
 * Missing columns fall back to STATUS_FAILED, 0 bytes and a null reason. percent is -1 while the
 * total size is unknown; otherwise 512 of 2048 bytes gives 25.
 */
fun queryDownloadStatus(downloadManager: DownloadManager, downloadId: Long): DownloadProgress? {
    val cursor = downloadManager.query(DownloadManager.Query().setFilterById(downloadId)) ?: return null
    cursor.use { c ->
        if (!c.moveToFirst()) return null
        val statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
        val downloadedIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
        val totalIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
        val reasonIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON)
        val status = if (statusIndex >= 0) c.getInt(statusIndex) else DownloadManager.STATUS_FAILED
        val downloaded = if (downloadedIndex >= 0) c.getLong(downloadedIndex) else 0L
        val total = if (totalIndex >= 0) c.getLong(totalIndex) else 0L
        val percent = if (total > 0L) ((downloaded * 100L) / total).toInt() else -1
        val reason = if (reasonIndex >= 0) c.getInt(reasonIndex) else null
        return DownloadProgress(status, downloaded, total, percent, reason)
    }
}

/**
 * Prefers getUriForDownloadedFile and falls back to the COLUMN_LOCAL_URI string. cursor.use closes
 * the cursor on every return path.
 */
fun queryDownloadResult(downloadManager: DownloadManager, downloadId: Long): DownloadStatus? {
    val cursor = downloadManager.query(DownloadManager.Query().setFilterById(downloadId)) ?: return null
    cursor.use { c ->
        if (!c.moveToFirst()) return null
        val statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
        val uriIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
        val reasonIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON)
        val status = if (statusIndex >= 0) c.getInt(statusIndex) else DownloadManager.STATUS_FAILED
        val reason = if (reasonIndex >= 0) c.getInt(reasonIndex) else null
        val uri = downloadManager.getUriForDownloadedFile(downloadId)
            ?: run {
                if (uriIndex >= 0) {
                    c.getString(uriIndex)?.let { Uri.parse(it) }
                } else {
                    null
                }
            }
        return DownloadStatus(status, uri, reason)
    }
}

/**
 * Unlike cleanOrNull, the literal text "null" is kept.
 */
fun String?.trimToNull(): String? {
    val value = this?.trim().orEmpty()
    return value.ifBlank { null }
}
