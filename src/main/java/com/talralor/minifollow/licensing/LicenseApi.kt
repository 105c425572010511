/*
 * Wraps the license server's HTTP endpoints for activation, validation, deactivation and purchase
 * resolution, and runs each call on the IO dispatcher. The public methods build JSON payloads or
 * query strings and pass them through postJson or getJson to requestRaw, which returns the raw
 * body and whether the status was 2xx. Transport failures are rethrown as LicenseNetworkException,
 * classified as Offline, Timeout or Network. HTTP error statuses come back as ordinary results
 * whose ok flag starts from the status but can be overridden by the body. POST replies are mapped
 * to LicenseResponse by parseResponse, which tolerates blank or malformed JSON.
 */
package com.talralor.minifollow.licensing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.talralor.minifollow.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Client HTTP mince vers le serveur de licences (activate / validate / deactivate / resolve).
 *
 * Les réponses des requêtes POST sont converties en [LicenseResponse].
 */
internal class LicenseApi(private val context: Context) {
    suspend fun activate(licenseKey: String, deviceId: String, deviceName: String): LicenseResponse {
        val payload = JSONObject()
            .put("licenseKey", licenseKey)
            .put("deviceId", deviceId)
            .put("deviceName", deviceName)
        return postJson("/v1/license/activate", payload)
    }

    suspend fun validate(licenseKey: String, deviceId: String, instanceId: String?): LicenseResponse {
        val payload = JSONObject()
            .put("licenseKey", licenseKey)
            .put("deviceId", deviceId)
        // The instanceId field is sent only when it is non-null and non-blank; otherwise the
        // server receives just the key and device id.
        if (!instanceId.isNullOrBlank()) {
            payload.put("instanceId", instanceId)
        }
        return postJson("/v1/license/validate", payload)
    }

    suspend fun deactivate(licenseKey: String, instanceId: String): LicenseActionResponse {
        val payload = JSONObject()
            .put("licenseKey", licenseKey)
            .put("instanceId", instanceId)
        val response = postJson("/v1/license/deactivate", payload)
        // Only ok and message are kept from the parsed reply; the token, expiry and instance id
        // are discarded.
        return LicenseActionResponse(response.ok, response.message)
    }

    suspend fun resolvePurchase(purchaseToken: String): PurchaseResolveResponse {
        // The token is URL-encoded as UTF-8 so that characters such as & or = cannot break the
        // query string.
        val encodedToken = URLEncoder.encode(purchaseToken, "UTF-8")
        val json = getJson("/v1/license/resolve?purchaseToken=$encodedToken")
        return PurchaseResolveResponse(
            ok = json.optBoolean("ok", false),
            licenseKey = JsonStringReader.readString(json, "licenseKey"),
            message = JsonStringReader.readString(json, "message")
        )
    }

    private suspend fun getJson(path: String): JSONObject {
        val response = requestRaw(method = "GET", path = path, payload = null)
        // An empty or non-JSON body falls back to an object that holds only ok, set to the HTTP
        // success flag, so callers still get a usable result.
        return runCatching { JSONObject(response.body) }
            .getOrElse { JSONObject().put("ok", response.okStatus) }
    }

    private suspend fun postJson(path: String, payload: JSONObject): LicenseResponse {
        val response = requestRaw(method = "POST", path = path, payload = payload)
        return parseResponse(response.body, response.okStatus)
    }

    private suspend fun requestRaw(method: String, path: String, payload: JSONObject?): RawResponse {
        val baseUrl = "https://license-api.example".trimEnd('/')
        // With a blank base URL no connection is attempted. A failure body carrying the localized
        // not-configured message is built instead and goes through the same parsing as a server
        // reply.
        if (baseUrl.isBlank()) {
            return RawResponse(
                body = JSONObject()
                    .put("ok", false)
                    .put("message", context.getString(R.string.license_server_not_configured))
                    .toString(),
                okStatus = false
            )
        }

        return try {
            withContext(Dispatchers.IO) {
                val connection = URL("$baseUrl$path").openConnection() as HttpURLConnection
                connection.requestMethod = method
                // Both connecting and reading wait up to 8000 ms before throwing
                // SocketTimeoutException.
                connection.connectTimeout = 8000
                connection.readTimeout = 8000
                // Output is enabled only for requests that carry a body, so GET requests never
                // open an output stream.
                connection.doOutput = payload != null
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept", "application/json")
                try {
                    if (payload != null) {
                        // The payload must be fully written before responseCode is read, because
                        // reading the code sends the request and ends the upload.
                        connection.outputStream.use { outputStream ->
                            outputStream.write(payload.toString().toByteArray(StandardCharsets.UTF_8))
                        }
                    }

                    val okStatus = connection.responseCode in 200..299
                    // Non-2xx replies are read from errorStream, which may be null; the null-safe
                    // chain then yields an empty body instead of throwing.
                    val responseStream = if (okStatus) connection.inputStream else connection.errorStream
                    val responseText = responseStream
                        ?.bufferedReader(Charsets.UTF_8)
                        ?.use { it.readText() }
                        .orEmpty()

                    if (!okStatus) {
                        Log.w(TAG, "License server error path=$path code=${connection.responseCode}")
                    }

                    RawResponse(
                        body = responseText,
                        okStatus = okStatus
                    )
                } finally {
                    // The finally block releases the connection whether reading succeeds or
                    // throws.
                    connection.disconnect()
                }
            }
        } catch (error: UnknownHostException) {
            Log.w(TAG, "Offline/DNS error while calling $path", error)
            throw LicenseNetworkException(LicenseNetworkException.Kind.Offline, error)
        } catch (error: SocketTimeoutException) {
            Log.w(TAG, "Timeout while calling $path", error)
            throw LicenseNetworkException(LicenseNetworkException.Kind.Timeout, error)
        } catch (error: IOException) {
            // A generic I/O failure counts as Offline when the device has no validated internet
            // network, and as Network otherwise.
            val kind = if (isOnline()) LicenseNetworkException.Kind.Network else LicenseNetworkException.Kind.Offline
            Log.w(TAG, "I/O error while calling $path kind=$kind", error)
            throw LicenseNetworkException(kind, error)
        }
    }

    /**
     * Returns true only when the active network reports both the internet and validated
     * capabilities. A missing service, network or capability set counts as offline.
     */
    private fun isOnline(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * okHint is the HTTP 2xx flag and serves as the default for both the premium and ok fields.
     */
    private fun parseResponse(responseText: String, okHint: Boolean): LicenseResponse {
        if (responseText.isBlank()) {
            return LicenseResponse(
                ok = okHint,
                token = null,
                validUntil = null,
                instanceId = null,
                message = null
            )
        }

        return runCatching {
            val json = JSONObject(responseText)
            LicenseResponse(
                ok = json.optBoolean("premium", okHint) || json.optBoolean("ok", okHint),
                token = JsonStringReader.readString(json, "token"),
                validUntil = json.optLong("validUntil", 0L).takeIf { it > 0L },
                instanceId = JsonStringReader.readString(json, "instanceId"),
                message = JsonStringReader.readString(json, "message")
                    ?: JsonStringReader.readString(json, "error")
            )
        }.getOrElse {
            // An unparseable body gives the same empty result as a blank one, with ok taken from
            // the HTTP status.
            LicenseResponse(
                ok = okHint,
                token = null,
                validUntil = null,
                instanceId = null,
                message = null
            )
        }
    }

    /**
     * body may be empty; okStatus is true only for status codes 200 to 299.
     */
    private data class RawResponse(val body: String, val okStatus: Boolean)

    companion object {
        const val TAG = "License"
    }
}
