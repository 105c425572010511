/*
 * Keeps a license's state on the device and publishes it through two StateFlows, while a licensing
 * service handles activation, deactivation and repeated validation. start() reads the stored key,
 * token and expiry from preferences (encrypted when they open, plain private otherwise). It checks
 * the stored token with LicenseTokenVerifier against a built-in public key, the device id and the
 * key, publishes the result, and schedules a validation shortly after if a key exists. activate,
 * deactivate and refresh share one inFlight flag, so at most one of them runs at a time; each sets
 * Verifying and busy first and clears busy in its finally block. Network failures during refresh
 * are classified and retried with capped exponential backoff, and a default-network callback
 * restarts validation when connectivity returns.
 */
package com.talralor.minifollow.licensing

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.talralor.minifollow.R
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * When externalScope is null the manager builds its own SupervisorJob scope on Dispatchers.Default
 * and cancels it in close(); a supplied scope is never cancelled here.
 */
class LicenseManager(
    private val context: Context,
    private val externalScope: CoroutineScope? = null
) {
    /**
     * Property initializers run in declaration order, so prefs must stay above deviceId:
     * loadOrCreateDeviceId reads prefs and would fail if it ran first.
     */
    private val prefs = openPrefs(context.applicationContext)

    /**
     * Computed once at construction; the same value is sent to the service, used for token
     * verification and copied into every published state.
     */
    private val deviceId = loadOrCreateDeviceId()

    /**
     * Placeholder state that collectors see until start() calls loadState and replaces it with the
     * stored values.
     */
    private val _state = MutableStateFlow(
        LicenseState(
            isPremium = false,
            status = LicenseStatus.Unlicensed,
            message = null,
            licenseKey = null,
            instanceId = null,
            email = null,
            validUntilEpochSec = null,
            lastValidatedEpochSec = null,
            isBusy = false,
            deviceId = deviceId
        )
    )
    val state: StateFlow<LicenseState> = _state.asStateFlow()

    /**
     * Empty until loadPurchaseToken runs in start().
     */
    private val _purchaseState = MutableStateFlow(
        PurchaseState(
            token = null,
            createdAtEpochSec = null
        )
    )
    val purchaseState: StateFlow<PurchaseState> = _purchaseState.asStateFlow()

    private val scope = externalScope ?: CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val api = LicenseApi(context.applicationContext)
    private val connectivityManager = context.applicationContext
        .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    /**
     * Shared by activate, deactivate and refresh; whichever wins compareAndSet runs, and the
     * others return without doing anything.
     */
    private val inFlight = AtomicBoolean(false)
    /**
     * Holds only the pending delayed refresh from scheduleRefresh, not the network call that
     * refresh itself launches.
     */
    private var refreshJob: Job? = null
    /**
     * Counts consecutive network failures for backoff; a successful validation, a manual refresh,
     * a server rejection and a network-available event all reset it to 0.
     */
    private var retryAttempt = 0
    private var networkCallbackRegistered = false
    private var started = false

    /**
     * Idempotent until close(). loadState must run before the key check because that check reads
     * the state loadState just published. The first validation is deferred by STARTUP_DELAY_MS
     * (1500 ms).
     */
    fun start() {
        if (started) return
        started = true
        loadState()
        loadPurchaseToken()
        registerNetworkCallback()
        val key = _state.value.licenseKey
        if (!key.isNullOrBlank()) {
            scheduleRefresh(STARTUP_DELAY_MS, "startup", resetBackoff = true)
        }
    }

    /**
     * Forced refresh drops any pending scheduled refresh and resets backoff before trying to take
     * inFlight.
     */
    fun refreshNow() {
        refresh(force = true, reason = "manual")
    }

    /**
     * Clearing started lets start() run again. Only a scope this class created is cancelled, which
     * also cancels any running network call launched in it.
     */
    fun close() {
        refreshJob?.cancel()
        refreshJob = null
        unregisterNetworkCallback()
        started = false
        if (externalScope == null) {
            scope.coroutineContext.cancel()
        }
    }

    /**
     * Validates the key locally first: a key that is blank after LicenseTokenVerifier.normalizeKey
     * becomes an Error state with no network call.
     */
    fun activate(rawKey: String) {
        val licenseKey = LicenseTokenVerifier.normalizeKey(rawKey)
        if (licenseKey.isBlank()) {
            updateState(
                status = LicenseStatus.Error,
                message = context.getString(R.string.license_key_required)
            )
            return
        }
        if (!inFlight.compareAndSet(false, true)) return
        updateState(
            status = LicenseStatus.Verifying,
            message = null,
            busy = true,
            clearMessage = true
        )
        scope.launch {
            try {
                val response = api.activate(licenseKey, deviceId, deviceName())
                // Success needs both the ok flag and a non-blank token; an ok response without a
                // token is handled like a rejection.
                if (response.ok && !response.token.isNullOrBlank()) {
                    saveLicense(
                        key = licenseKey,
                        instanceId = response.instanceId,
                        token = response.token,
                        validUntil = response.validUntil
                    )
                    // Runs after saveLicense so stored and published values agree. It verifies the
                    // token again locally, so a server success can still end as Expired if
                    // verification fails or the expiry has passed.
                    applyValidation(licenseKey, response.token, response.validUntil, response.instanceId)
                    // A successful activation discards any pending retry and resets backoff.
                    cancelRefresh(resetBackoff = true)
                } else {
                    val message = response.message ?: context.getString(R.string.license_error_generic)
                    updateState(
                        status = LicenseStatus.Error,
                        message = message
                    )
                }
            } catch (e: Throwable) {
                // Rethrown so that coroutine cancellation, for example from close(), ends the job
                // instead of being shown as a license error.
                if (e is CancellationException) throw e
                val message = logFailure(
                    "activate",
                    e,
                    context.getString(R.string.license_error_generic),
                    false
                )
                // Network-class failures become Offline or NetworkError; anything else keeps the
                // generic Error status.
                val status = statusForError(e, LicenseStatus.Error)
                updateState(status = status, message = message)
            } finally {
                // The guard is released even on failure or cancellation. Busy is cleared after the
                // status and message updates.
                inFlight.set(false)
                updateState(busy = false)
            }
        }
    }

    /**
     * Both the key and the instance id must already be in state; without either, the state becomes
     * Error and nothing is sent.
     */
    fun deactivate() {
        val licenseKey = _state.value.licenseKey
        val instanceId = _state.value.instanceId
        if (licenseKey.isNullOrBlank() || instanceId.isNullOrBlank()) {
            updateState(
                status = LicenseStatus.Error,
                message = context.getString(R.string.license_missing_instance)
            )
            return
        }
        if (!inFlight.compareAndSet(false, true)) return
        updateState(
            status = LicenseStatus.Verifying,
            message = null,
            busy = true,
            clearMessage = true
        )
        scope.launch {
            try {
                val response = api.deactivate(licenseKey, instanceId)
                if (response.ok) {
                    // clearLicense resets the message to null, so the deactivated message is set
                    // afterwards.
                    clearLicense()
                    updateState(
                        status = LicenseStatus.Unlicensed,
                        message = context.getString(R.string.license_deactivated)
                    )
                } else {
                    val message = response.message ?: context.getString(R.string.license_deactivate_failed)
                    updateState(
                        status = LicenseStatus.Error,
                        message = message
                    )
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                val message = logFailure(
                    "deactivate",
                    e,
                    context.getString(R.string.license_deactivate_failed),
                    false
                )
                val status = statusForError(e, LicenseStatus.Error)
                updateState(status = status, message = message)
            } finally {
                inFlight.set(false)
                updateState(busy = false)
            }
        }
    }

    /**
     * Null or blank input is stored as null. Putting a null string in SharedPreferences removes
     * the entry, so the email disappears instead of being saved as empty.
     */
    fun setPurchaseEmail(email: String?) {
        val trimmed = email?.trim()?.takeIf { it.isNotBlank() }
        prefs.edit().putString(PURCHASE_EMAIL_KEY, trimmed).apply()
        _state.value = _state.value.copy(email = trimmed)
    }

    /**
     * Each call replaces the previous token with a fresh random UUID and its creation time in
     * seconds. The token stays stored until applyValidation reaches premium and clears it.
     */
    fun startPurchase(): String {
        val token = UUID.randomUUID().toString()
        val now = nowSeconds()
        prefs.edit()
            .putString(PURCHASE_TOKEN_KEY, token)
            .putLong(PURCHASE_TOKEN_AT_KEY, now)
            .apply()
        _purchaseState.value = PurchaseState(
            token = token,
            createdAtEpochSec = now
        )
        return token
    }

    /**
     * Runs in the caller's coroutine without the inFlight guard and changes no state. Any
     * exception from the api call reaches the caller.
     */
    suspend fun resolvePurchaseToken(purchaseToken: String): String? {
        val response = api.resolvePurchase(purchaseToken)
        return response.licenseKey
    }

    /**
     * Lookup order is the stored id, then the hashed ANDROID_ID, then a random UUID. Whichever is
     * chosen is persisted, so the id stays the same as long as the preferences survive.
     */
    fun loadOrCreateDeviceId(): String {
        val existing = prefs.getString(DEVICE_ID_KEY, null)
        if (!existing.isNullOrBlank()) return existing
        val androidId = androidId()
        if (androidId.isNotBlank()) {
            prefs.edit().putString(DEVICE_ID_KEY, androidId).apply()
            return androidId
        }
        val fallback = UUID.randomUUID().toString()
        prefs.edit().putString(DEVICE_ID_KEY, fallback).apply()
        return fallback
    }

    private fun loadState() {
        val key = prefs.getString(KEY_LICENSE_KEY, null)
        val instanceId = prefs.getString(KEY_INSTANCE_ID, null)
        val token = prefs.getString(KEY_LICENSE_TOKEN, null)
        // getLong returns 0 when the entry is missing, and takeIf turns 0 or less into null,
        // meaning "no value".
        val storedExp = prefs.getLong(KEY_LICENSE_TOKEN_EXP, 0L).takeIf { it > 0 }
        val lastValidated = prefs.getLong(KEY_LAST_VALIDATED, 0L)
            .takeIf { it > 0 }
        val email = prefs.getString(PURCHASE_EMAIL_KEY, null)
        // A missing token, or one that does not verify, leaves payload null, and without a payload
        // the state can never be premium.
        val payload = token?.let {
            LicenseTokenVerifier.verifyToken(
                it,
                "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1l79ohR5/QYqdwKYZJpKHUa3KPP4E03HnxpNYuRZQJ8ekBuBUWp0ZdNre/LQ0nkk7hlMgV8S3nF1RzE2Z2z47HQzr/8vyuGDos5sgdSDzPpwzubHS7u9eLAwirWA3iHckDYtQ8TqwhecocsfP5gfU+dfnbPk62MnXWOpDkLI1zwOTG3xv4ehgMYiji8X32trzt9KpiTWyLlkB72Okpsqf+Z24KALBj8mL+KwvifNQ/eEj9Tj+4AgJUV/ZcfCfAkRwSUpfrrYKnbk5UBTYdLtBDkME+mxf6BQH4Pot9CHGwgGH/TmVoFXVQx0ZApSa44Heb3JutqsMsvLQBI9Q+jagQIDAQAB-----END PUBLIC KEY-----",
                deviceId,
                key
            )
        }
        val now = nowSeconds()
        // The verified token's exp wins over the stored one. Example: no payload, stored exp 1000,
        // now 2000 gives Expired; stored exp 3000 instead gives Unlicensed, because only a
        // verified payload can make the state Active.
        val validUntil = payload?.exp ?: storedExp
        val isPremium = payload != null && validUntil != null && validUntil > now
        val status = when {
            isPremium -> LicenseStatus.Active
            validUntil != null && validUntil <= now -> LicenseStatus.Expired
            else -> LicenseStatus.Unlicensed
        }
        // Writes the token's expiry back when the stored value is missing or different, so later
        // loads without a valid token fall back to it.
        if (payload != null && (storedExp == null || payload.exp != storedExp)) {
            prefs.edit().putLong(KEY_LICENSE_TOKEN_EXP, payload.exp).apply()
        }
        // Replaces the whole state, so any earlier message and busy flag are dropped.
        _state.value = LicenseState(
            isPremium = isPremium,
            status = status,
            message = null,
            licenseKey = key,
            instanceId = instanceId,
            email = email,
            validUntilEpochSec = validUntil,
            lastValidatedEpochSec = lastValidated,
            isBusy = false,
            deviceId = deviceId
        )
    }

    private fun loadPurchaseToken() {
        val token = prefs.getString(PURCHASE_TOKEN_KEY, null)
        val createdAt = prefs.getLong(PURCHASE_TOKEN_AT_KEY, 0L).takeIf { it > 0 }
        _purchaseState.value = PurchaseState(
            token = token,
            createdAtEpochSec = createdAt
        )
    }

    /**
     * Never yields Unlicensed: the result is either Active or Expired. Example: payload null and
     * validUntil far in the future still gives Expired, because premium requires a verified
     * payload.
     */
    private fun applyValidation(
        key: String,
        token: String,
        validUntil: Long?,
        instanceId: String?
    ) {
        val now = nowSeconds()
        val payload = LicenseTokenVerifier.verifyToken(
            token,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1l79ohR5/QYqdwKYZJpKHUa3KPP4E03HnxpNYuRZQJ8ekBuBUWp0ZdNre/LQ0nkk7hlMgV8S3nF1RzE2Z2z47HQzr/8vyuGDos5sgdSDzPpwzubHS7u9eLAwirWA3iHckDYtQ8TqwhecocsfP5gfU+dfnbPk62MnXWOpDkLI1zwOTG3xv4ehgMYiji8X32trzt9KpiTWyLlkB72Okpsqf+Z24KALBj8mL+KwvifNQ/eEj9Tj+4AgJUV/ZcfCfAkRwSUpfrrYKnbk5UBTYdLtBDkME+mxf6BQH4Pot9CHGwgGH/TmVoFXVQx0ZApSa44Heb3JutqsMsvLQBI9Q+jagQIDAQAB-----END PUBLIC KEY-----",
            deviceId,
            key
        )
        val exp = payload?.exp ?: validUntil
        val isPremium = payload != null && exp != null && exp > now
        val status = if (isPremium) LicenseStatus.Active else LicenseStatus.Expired
        // The validation time is stored even when the result is not premium.
        prefs.edit().putLong(KEY_LAST_VALIDATED, now).apply()
        _state.value = _state.value.copy(
            isPremium = isPremium,
            status = status,
            message = null,
            validUntilEpochSec = exp,
            lastValidatedEpochSec = now,
            instanceId = instanceId ?: payload?.instanceId ?: _state.value.instanceId,
            licenseKey = key
        )
        // The pending purchase token is discarded only once the license is actually premium.
        if (isPremium) {
            clearPurchaseToken()
        }
    }

    /**
     * There are three outcomes: success re-saves and re-verifies; a server rejection keeps the
     * current premium flag without retrying; an exception either retries, for network kinds, or
     * stops with an error log. A forced call cancels the pending schedule even when it then
     * returns because another operation holds inFlight.
     */
    private fun refresh(force: Boolean, reason: String) {
        val key = _state.value.licenseKey ?: return
        if (force) {
            cancelRefresh(resetBackoff = true)
        }
        if (!inFlight.compareAndSet(false, true)) return
        updateState(
            status = LicenseStatus.Verifying,
            message = null,
            busy = true,
            clearMessage = true
        )
        scope.launch {
            try {
                // Reads the instance id when the coroutine runs, not when refresh was called.
                val response = api.validate(key, deviceId, _state.value.instanceId)
                if (response.ok && !response.token.isNullOrBlank()) {
                    // Keeps the stored instance id when the response carries none, so saveLicense
                    // does not erase it.
                    val instanceId = response.instanceId ?: _state.value.instanceId
                    saveLicense(key, instanceId, response.token, response.validUntil)
                    applyValidation(key, response.token, response.validUntil, response.instanceId)
                    cancelRefresh(resetBackoff = true)
                } else {
                    cancelRefresh(resetBackoff = true)
                    // A rejection does not take away premium that is already granted; without
                    // premium the status becomes Expired.
                    val status = if (_state.value.isPremium) LicenseStatus.Active else LicenseStatus.Expired
                    val message = response.message?.takeIf { it.isNotBlank() }
                        ?: context.getString(R.string.license_validation_failed)
                    updateState(status = status, message = message)
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                val kind = errorKind(e)
                if (kind != null) {
                    val status = statusForKind(kind)
                    val message = kindMessage(kind, detailed = true)
                    updateState(status = status, message = message)
                    // Only errors that errorKind classifies are retried; other exceptions end the
                    // cycle below.
                    scheduleRetry(kind, reason)
                } else {
                    cancelRefresh(resetBackoff = true)
                    val status = if (_state.value.isPremium) LicenseStatus.Active else LicenseStatus.Expired
                    updateState(
                        status = status,
                        message = context.getString(R.string.license_validation_failed)
                    )
                    Log.e(TAG, "Unexpected error while refreshing license.", e)
                }
            } finally {
                inFlight.set(false)
                updateState(busy = false)
            }
        }
    }

    /**
     * Starting a new schedule always cancels the previous pending one, so at most one delayed
     * refresh exists.
     */
    private fun scheduleRefresh(delayMs: Long, reason: String, resetBackoff: Boolean) {
        if (_state.value.licenseKey.isNullOrBlank()) return
        if (resetBackoff) {
            retryAttempt = 0
        }
        refreshJob?.cancel()
        refreshJob = scope.launch {
            if (delayMs > 0) delay(delayMs)
            // The key is checked again after the delay because deactivation may have cleared it in
            // the meantime.
            if (!_state.value.licenseKey.isNullOrBlank()) {
                // Non-forced so the refresh does not cancel refreshJob, which is the job running
                // this code. If another operation holds inFlight at that moment, this refresh is
                // skipped and nothing is rescheduled.
                refresh(force = false, reason = reason)
            }
        }
        Log.i(TAG, "Scheduled license refresh in ${delayMs}ms ($reason)")
    }

    private fun cancelRefresh(resetBackoff: Boolean) {
        refreshJob?.cancel()
        refreshJob = null
        if (resetBackoff) {
            retryAttempt = 0
        }
    }

    // Exponential backoff: the delay doubles per attempt and is capped at RETRY_MAX_MS.
    private fun scheduleRetry(kind: LicenseNetworkException.Kind, reason: String) {
        // With a 2000 ms base, attempts 1 to 5 wait 2000, 4000, 8000, 16000 and 32000 ms. Attempt
        // 6 shifts by 5 to 64000 ms and is capped at 60000 ms. Later failures stay at attempt 6.
        retryAttempt = (retryAttempt + 1).coerceAtMost(6)
        val delayMs = (RETRY_BASE_MS * (1L shl (retryAttempt - 1).coerceAtMost(RETRY_SHIFT_CAP)))
            .coerceAtMost(RETRY_MAX_MS)
        // This reason only appears in logs, and each consecutive retry wraps the previous reason
        // inside a new one.
        val contextReason = "retry/$reason kind=$kind attempt=$retryAttempt"
        scheduleRefresh(delayMs, contextReason, resetBackoff = false)
    }

    /**
     * The flag is set only after registration succeeds, so a failed registration is tried again on
     * the next start(). Failures are logged and never thrown.
     */
    private fun registerNetworkCallback() {
        if (networkCallbackRegistered) return
        val manager = connectivityManager ?: return
        try {
            manager.registerDefaultNetworkCallback(networkCallback)
            networkCallbackRegistered = true
        } catch (e: Throwable) {
            Log.w(TAG, "Unable to register connectivity callback for license retries.", e)
        }
    }

    private fun unregisterNetworkCallback() {
        if (!networkCallbackRegistered) return
        val manager = connectivityManager ?: return
        try {
            manager.unregisterNetworkCallback(networkCallback)
            networkCallbackRegistered = false
        } catch (e: Throwable) {
            Log.w(TAG, "Unable to unregister connectivity callback for license retries.", e)
        }
    }

    /**
     * The default-network callback also reports the current network soon after registration, so
     * this can replace the startup schedule with an immediate refresh.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val key = _state.value.licenseKey
            if (key.isNullOrBlank()) return
            Log.i(TAG, "Network available, triggering license validation retry.")
            // Backoff is reset because failures from before the network change no longer say
            // anything about the new connection.
            scheduleRefresh(0L, "network available", resetBackoff = true)
        }
    }

    // Null arguments keep the current values; clearMessage drops the current message.
    private fun updateState(
        status: LicenseStatus? = null,
        message: String? = null,
        busy: Boolean? = null,
        clearMessage: Boolean = false
    ) {
        val current = _state.value
        // Passing message = null alone keeps the old text, so callers entering Verifying also pass
        // clearMessage = true to drop a previous error.
        val nextMessage = if (clearMessage) null else (message ?: current.message)
        // Touches only status, message and busy; premium flag, key, expiry and ids are left as
        // they are.
        _state.value = current.copy(
            status = status ?: current.status,
            message = nextMessage,
            isBusy = busy ?: current.isBusy
        )
    }

    /**
     * A null expiry is stored as 0, which loadState reads as absent; a null instance id removes
     * that entry. apply() writes asynchronously.
     */
    private fun saveLicense(key: String, instanceId: String?, token: String, validUntil: Long?) {
        prefs.edit()
            .putString(KEY_LICENSE_KEY, key)
            .putString(KEY_INSTANCE_ID, instanceId)
            .putString(KEY_LICENSE_TOKEN, token)
            .putLong(KEY_LICENSE_TOKEN_EXP, validUntil ?: 0L)
            .apply()
    }

    /**
     * Removes only the license entries; the email, device id and purchase token remain stored. Any
     * pending refresh is cancelled and backoff reset.
     */
    private fun clearLicense() {
        prefs.edit()
            .remove(KEY_LICENSE_KEY)
            .remove(KEY_INSTANCE_ID)
            .remove(KEY_LICENSE_TOKEN)
            .remove(KEY_LICENSE_TOKEN_EXP)
            .remove(KEY_LAST_VALIDATED)
            .apply()
        _state.value = _state.value.copy(
            isPremium = false,
            status = LicenseStatus.Unlicensed,
            message = null,
            licenseKey = null,
            instanceId = null,
            validUntilEpochSec = null,
            lastValidatedEpochSec = null
        )
        cancelRefresh(resetBackoff = true)
    }

    /**
     * Clears both the stored purchase token and its published state together.
     */
    private fun clearPurchaseToken() {
        prefs.edit()
            .remove(PURCHASE_TOKEN_KEY)
            .remove(PURCHASE_TOKEN_AT_KEY)
            .apply()
        _purchaseState.value = PurchaseState(
            token = null,
            createdAtEpochSec = null
        )
    }

    /**
     * Falls back to generic words when the build fields are null or blank, so the name is never
     * empty.
     */
    private fun deviceName(): String {
        val manufacturer = Build.MANUFACTURER?.takeIf { it.isNotBlank() } ?: "Android"
        val model = Build.MODEL?.takeIf { it.isNotBlank() } ?: "Device"
        return "$manufacturer $model"
    }

    /**
     * Sends a SHA-256 hash of a fixed prefix plus ANDROID_ID, never the raw id. The result is 64
     * lowercase hex characters, because the formatter treats negative bytes as unsigned. A blank
     * id returns "", which makes the caller use a random UUID.
     */
    @SuppressLint("HardwareIds")
    private fun androidId(): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.trim()
            .orEmpty()
        if (androidId.isBlank()) return ""
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("minifollow:$androidId".toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Any failure while creating the key or the encrypted store falls back to ordinary private
     * preferences with the same file name.
     */
    private fun openPrefs(context: Context): SharedPreferences {
        return try {
            val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            EncryptedSharedPreferences.create(
                PREFS_NAME,
                masterKey,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (_: Throwable) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    /**
     * Counts as online only when the active network has internet capability and the system has
     * validated it.
     */
    private fun isOnline(): Boolean {
        val manager = connectivityManager ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Branch order matters: UnknownHostException and SocketTimeoutException are IOExceptions and
     * must be matched before the general IOException case. Example: a plain IOException while a
     * validated network exists maps to Network; with no network it maps to Offline.
     */
    private fun errorKind(error: Throwable): LicenseNetworkException.Kind? {
        return when (error) {
            is LicenseNetworkException -> error.kind
            is UnknownHostException -> LicenseNetworkException.Kind.Offline
            is SocketTimeoutException -> LicenseNetworkException.Kind.Timeout
            is IOException -> if (isOnline()) {
                LicenseNetworkException.Kind.Network
            } else {
                LicenseNetworkException.Kind.Offline
            }
            else -> null
        }
    }

    private fun statusForKind(kind: LicenseNetworkException.Kind): LicenseStatus {
        return when (kind) {
            LicenseNetworkException.Kind.Offline -> LicenseStatus.Offline
            LicenseNetworkException.Kind.Timeout -> LicenseStatus.NetworkError
            LicenseNetworkException.Kind.Network -> LicenseStatus.NetworkError
        }
    }

    private fun statusForError(error: Throwable, fallback: LicenseStatus): LicenseStatus {
        val kind = errorKind(error) ?: return fallback
        return statusForKind(kind)
    }

    /**
     * detailed only changes the Offline text. refresh asks for the detailed one, while activate
     * and deactivate use the short one through logFailure.
     */
    private fun kindMessage(kind: LicenseNetworkException.Kind, detailed: Boolean): String {
        return when (kind) {
            LicenseNetworkException.Kind.Offline -> if (detailed) {
                context.getString(R.string.license_offline_detailed)
            } else {
                context.getString(R.string.license_offline)
            }
            LicenseNetworkException.Kind.Timeout -> context.getString(R.string.license_network_slow)
            LicenseNetworkException.Kind.Network -> context.getString(R.string.license_network_unstable)
        }
    }

    /**
     * Network-class failures are logged as warnings and get the matching kind message; anything
     * else is logged as an error and gets the fallback text.
     */
    private fun logFailure(
        operation: String,
        error: Throwable,
        fallback: String,
        detailed: Boolean
    ): String {
        val kind = errorKind(error)
        return if (kind != null) {
            Log.w(TAG, "License $operation failed with network error kind=$kind", error)
            kindMessage(kind, detailed)
        } else {
            Log.e(TAG, "License $operation failed.", error)
            fallback
        }
    }

    /**
     * Every stored and published time is in whole Unix seconds, matching the expiry values
     * compared against it.
     */
    private fun nowSeconds(): Long = System.currentTimeMillis() / 1000L

    companion object {
        /**
         * These strings name entries already stored on devices; renaming one makes existing data
         * unreadable.
         */
        const val PREFS_NAME = "minifollow_license"
        const val KEY_LICENSE_KEY = "license_key"
        const val KEY_INSTANCE_ID = "instance_id"
        const val KEY_LICENSE_TOKEN = "license_token"
        const val KEY_LICENSE_TOKEN_EXP = "license_token_exp"
        const val KEY_LAST_VALIDATED = "last_validated"
        const val PURCHASE_EMAIL_KEY = "purchase_email"
        const val PURCHASE_TOKEN_KEY = "purchase_token"
        const val PURCHASE_TOKEN_AT_KEY = "purchase_token_at"
        const val DEVICE_ID_KEY = "device_id"
        /**
         * Delay values are in milliseconds; RETRY_SHIFT_CAP limits the doubling to a factor of 32
         * before the 60000 ms cap applies.
         */
        const val STARTUP_DELAY_MS = 1500L
        const val RETRY_BASE_MS = 2000L
        const val RETRY_MAX_MS = 60_000L
        const val RETRY_SHIFT_CAP = 5
        const val TAG = "License"
    }
}
