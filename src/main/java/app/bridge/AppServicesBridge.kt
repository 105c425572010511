package app.bridge

import android.content.Context
import com.talralor.minifollow.licensing.LicenseManager
import java.lang.ref.WeakReference
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope

/**
 * Implements LicenseGateway by forwarding each call to top-level functions in the ui package. Its
 * only state is a weak reference to the last LicenseManager it built, which getStoredLicense reads.
 */
object AppServicesBridge : LicenseGateway {
    private var lastManager: WeakReference<LicenseManager>? = null

    override fun buildLicenseUrl(baseUrl: String?, includeRedirect: Boolean) =
        com.talralor.minifollow.ui.buildLicenseUrl(baseUrl, includeRedirect)

    override fun buildCheckoutUrl(baseUrl: String, signature: String?, deepLink: String, version: String?) =
        com.talralor.minifollow.ui.buildCheckoutUrl(baseUrl, signature, deepLink, version)

    override fun normalizeLicenseInput(input: String?) =
        com.talralor.minifollow.ui.cleanText(input)

    /**
     * SHA-256 (lowercase hex) of path, body, timestamp and nonce joined by newlines; a null body or
     * nonce counts as empty.
     */
    override fun buildRequestSignature(path: String, body: String?, timestamp: String, nonce: String?): String {
        val canonical = listOf(path, body.orEmpty(), timestamp, nonce.orEmpty()).joinToString("\n")
        return MessageDigest.getInstance("SHA-256")
            .digest(canonical.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * The key held by the last LicenseManager built here (loaded from its store by start()), or
     * fallback when there is none.
     */
    override fun getStoredLicense(fallback: String?): String? =
        lastManager?.get()?.state?.value?.licenseKey ?: fallback

    /**
     * A new LicenseManager is built on every call, so callers must keep the instance they use.
     */
    override fun createLicenseManager(context: Context, scope: CoroutineScope): LicenseManager {
        return LicenseManager(context, scope).also { lastManager = WeakReference(it) }
    }
}
