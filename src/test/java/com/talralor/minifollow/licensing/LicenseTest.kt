/*
 * Checks the licence manager under Robolectric in three ways: an activation that ends Offline, the
 * parsing of licence deep links, and how a freshly started manager reads the values kept in its
 * shared preferences. All three tests share one preferences file through prefs. storedStateRules
 * writes that file before it builds each manager, because start() is where a manager reads what is
 * stored. Each manager is started before it is used and closed afterwards.
 */
package com.talralor.minifollow.licensing

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.bridge.AppServicesBridge
import com.talralor.minifollow.R
import com.talralor.minifollow.parseLicenseUriString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LicenseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The getter fetches the preferences again on each use, and it uses the manager's own file
     * name, so the test reads exactly what LicenseManager writes.
     */
    private val prefs get() = context.getSharedPreferences(LicenseManager.PREFS_NAME, Context.MODE_PRIVATE)

    @Test
    fun activationEndsRefusedOfflineAndLeavesNoLicence() = runBlocking {
        // The manager runs on its own IO scope. With SupervisorJob, a failing child coroutine does
        // not cancel the others.
        val manager = AppServicesBridge.createLicenseManager(context, CoroutineScope(SupervisorJob() + Dispatchers.IO))
        manager.start()
        // The key is passed with spaces around it. After the refusal no licence key is left
        // anywhere.
        manager.activate(" abcd-1234 ")
        // first suspends until a state that is not busy arrives, which is the end of the
        // activation, and gives up after 60 s.
        val state = withTimeout(60_000) { manager.state.first { !it.isBusy } }
        manager.close()
        assertEquals(LicenseStatus.Offline, state.status)
        assertEquals(context.getString(R.string.license_offline), state.message)
        assertFalse(state.isPremium)
        // A refused activation must leave nothing behind, neither in the state nor in the stored
        // preferences.
        assertNull(state.licenseKey)
        assertNull(prefs.getString(LicenseManager.KEY_LICENSE_KEY, null))
    }

    @Test
    fun licenceDeepLinkParsesIntoItsFields() {
        // One deep link supplies every field: the key, a percent-encoded email, auto=1 and the
        // source. The id comes from the lambda.
        assertEquals(
            LicenseDeepLink("id-1", "ABCD-1234", "a@b.example", true, "web"),
            parseLicenseUriString("minifollowv2://license?key=ABCD-1234&email=a%40b.example&auto=1&source=web") { "id-1" }
        )
        // An https link that names the key with a license parameter also yields it.
        assertEquals("K2", parseLicenseUriString("https://links.example/activate?license=K2") { "id-2" }?.licenseKey)
        // A link without a key gives null, not a link with an empty key.
        assertNull(parseLicenseUriString("minifollowv2://license?source=web") { "id-3" })
    }

    @Test
    fun storedStateRules() {
        // Seconds since the epoch, the same unit as the stored expiry and as validUntilEpochSec.
        val now = System.currentTimeMillis() / 1000L
        // A past stored expiry gives Expired; a future one with a token that does not verify is never Active.
        prefs.edit()
            .putString(LicenseManager.KEY_LICENSE_KEY, "ABCD-1234")
            .putString(LicenseManager.KEY_LICENSE_TOKEN, "a.b.c")
            .putLong(LicenseManager.KEY_LICENSE_TOKEN_EXP, now - 60)
            .commit()
        // state.value is read straight after start(), so the stored state must already be applied
        // when start() returns.
        with(LicenseManager(context)) {
            start()
            assertEquals(LicenseStatus.Expired, state.value.status)
            assertEquals(now - 60, state.value.validUntilEpochSec)
            close()
        }
        // Only the expiry is moved, to one hour ahead. The key and the token "a.b.c" stay as they
        // were.
        prefs.edit().putLong(LicenseManager.KEY_LICENSE_TOKEN_EXP, now + 3600).commit()
        with(LicenseManager(context)) {
            start()
            assertEquals(LicenseStatus.Unlicensed, state.value.status)
            assertFalse(state.value.isPremium)
            // Without an instance id, deactivation is refused before any request.
            deactivate()
            assertEquals(LicenseStatus.Error, state.value.status)
            assertEquals(context.getString(R.string.license_missing_instance), state.value.message)
            assertEquals("ABCD-1234", state.value.licenseKey)
            close()
        }
        // A purchase token outlives its manager.
        val token = with(LicenseManager(context)) { start(); startPurchase().also { close() } }
        with(LicenseManager(context)) {
            start()
            assertEquals(token, purchaseState.value.token)
            assertNotNull(purchaseState.value.createdAtEpochSec)
            close()
        }
    }
}
