package app.bridge

import android.content.Context
import com.talralor.minifollow.licensing.LicenseManager
import kotlinx.coroutines.CoroutineScope

/**
 * Implements LicenseGateway by forwarding each call to top-level functions in the ui package. It
 * holds no state of its own.
 */
object AppServicesBridge : LicenseGateway {
    override fun buildLicenseUrl(baseUrl: String?, includeRedirect: Boolean) =
        com.talralor.minifollow.ui.buildLicenseUrl(baseUrl, includeRedirect)

    override fun buildCheckoutUrl(baseUrl: String, signature: String?, deepLink: String, version: String?) =
        com.talralor.minifollow.ui.buildCheckoutUrl(baseUrl, signature, deepLink, version)

    override fun normalizeLicenseInput(input: String?) =
        com.talralor.minifollow.ui.cleanText(input)

    /**
     * A new LicenseManager is built on every call, so callers must keep the instance they use.
     */
    override fun createLicenseManager(context: Context, scope: CoroutineScope): LicenseManager {
        return LicenseManager(context, scope)
    }
}
