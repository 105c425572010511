/*
 * Checks a three-part RS256 token against a PEM public key, an expected device id and, optionally,
 * a license key, and returns its payload or null. verifyToken decodes each base64url segment
 * through decodeBase64. It checks the header's alg, then has verifySignature build the key with
 * parsePublicKey and check SHA256withRSA over the encoded header and payload. Only then is the
 * payload parsed and matched on device id, a positive exp, and the SHA-256 hex of the normalized
 * key. The object keeps no state between calls.
 */
package com.talralor.minifollow.licensing

import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Locale
import kotlin.text.Charsets
import org.json.JSONObject

/**
 * Token format:
 * base64url(header).base64url(payload).base64url(signature)
 * header: {"alg":"RS256",...}
 * payload: {"device_id":"...","exp":...,"instance_id":"...","license_key_hash":"..."}
 */
internal object LicenseTokenVerifier {
    fun verifyToken(
        token: String,
        publicKey: String,
        expectedDeviceId: String,
        licenseKey: String?
    ): TokenPayload? {
        if (token.isBlank()) return null
        val parts = token.split('.')
        // Anything other than exactly three dot-separated segments is rejected, so "a.b" returns
        // null.
        if (parts.size != 3) return null
        val headerJson = decodeBase64ToString(parts[0]) ?: return null
        val payloadJson = decodeBase64ToString(parts[1]) ?: return null
        val signature = decodeBase64(parts[2]) ?: return null

        val header = runCatching { JSONObject(headerJson) }.getOrNull() ?: return null
        // A missing alg reads as an empty string and fails this check.
        if (header.optString("alg", "") != "RS256") return null

        if (publicKey.isBlank()) {
            Log.e(TAG, "LICENSE_PUBLIC_KEY missing in release.")
            return null
        }

        // The signed data is the still-encoded header and payload text joined by a dot, not the
        // decoded JSON.
        if (!verifySignature("${parts[0]}.${parts[1]}", signature, publicKey)) {
            Log.w(TAG, "Token signature invalid.")
            return null
        }

        val payload = runCatching { JSONObject(payloadJson) }.getOrNull() ?: return null
        val deviceId = payload.optString("device_id", "")
        // A blank device id fails even when expectedDeviceId is also blank.
        if (deviceId.isBlank() || deviceId != expectedDeviceId) return null

        // exp only has to be positive here, and no comparison with the clock happens in this
        // method.
        val exp = payload.optLong("exp", 0L)
        if (exp <= 0L) return null

        val instanceId = JsonStringFields.getString(payload, "instance_id")
        val keyHash = JsonStringFields.getString(payload, "license_key_hash")
        val normalizedKey = licenseKey?.let { normalizeKey(it) }
        val expectedKeyHash = normalizedKey?.let { sha256Hex(it) }
        // The hash comparison runs only when the token has a hash and the caller supplied a key;
        // otherwise this check is skipped.
        if (!keyHash.isNullOrBlank() && !expectedKeyHash.isNullOrBlank()) {
            if (!keyHash.equals(expectedKeyHash, ignoreCase = true)) return null
        }

        return TokenPayload(
            exp = exp,
            deviceId = deviceId,
            licenseKeyHash = keyHash,
            instanceId = instanceId
        )
    }

    private fun parsePublicKey(publicKeyPem: String): PublicKey {
        // Removes the PEM marker lines and all whitespace, leaving the base64 body that
        // X509EncodedKeySpec expects.
        val cleaned = publicKeyPem
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\\s".toRegex(), "")
        val keyBytes = Base64.decode(cleaned, Base64.DEFAULT)
        val spec = X509EncodedKeySpec(keyBytes)
        val factory = KeyFactory.getInstance("RSA")
        return factory.generatePublic(spec)
    }

    private fun verifySignature(signedData: String, signature: ByteArray, publicKey: String): Boolean {
        return try {
            val pub = parsePublicKey(publicKey)
            val sig = Signature.getInstance("SHA256withRSA")
            sig.initVerify(pub)
            sig.update(signedData.toByteArray(Charsets.UTF_8))
            sig.verify(signature)
        } catch (error: Exception) {
            Log.w(TAG, "Signature verification failed.", error)
            false
        }
    }

    fun normalizeKey(key: String): String {
        // For example, " ab 12 cd " becomes "AB12CD", so spacing and case do not change the hash.
        return key.trim().replace("\\s+".toRegex(), "").uppercase(Locale.US)
    }

    private fun sha256Hex(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, giving 64 characters for SHA-256.
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
    }

    private fun decodeBase64ToString(input: String): String? {
        val bytes = decodeBase64(input) ?: return null
        return String(bytes, Charsets.UTF_8)
    }

    // Accepts base64url input, converting it to standard base64 with padding
    private fun decodeBase64(input: String): ByteArray? {
        return try {
            // base64url uses '-' and '_' where standard base64 uses '+' and '/'.
            val normalized = input.replace('-', '+').replace('_', '/')
            val padded = padBase64(normalized)
            Base64.decode(padded, Base64.DEFAULT)
        } catch (_: Exception) {
            null
        }
    }

    private fun padBase64(input: String): String {
        val remainder = input.length % 4
        // A 10-character segment has remainder 2, so "==" is appended to make 12 characters;
        // remainder 3 gets one '='.
        return if (remainder == 0) input else input + "=".repeat(4 - remainder)
    }

    private const val TAG = "LicenseTokenVerifier"

    /**
     * Produced only after the signature, device id and exp checks pass.
     */
    data class TokenPayload(
        val exp: Long,
        val deviceId: String,
        val licenseKeyHash: String?,
        val instanceId: String?
    )
}
