/*
 * Groups the licensing operations a caller needs: signing a request from its path, timestamp,
 * optional body and nonce, reading or normalizing a license value, building the license and
 * checkout URLs, and creating a LicenseManager tied to the caller's CoroutineScope.
 */
package app.bridge;

import android.content.Context;

import com.talralor.minifollow.licensing.LicenseManager;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LicenseGateway {
    @NotNull
    String buildRequestSignature(@NotNull String path, @Nullable String body, @NotNull String timestamp, @Nullable String nonce);
    @Nullable
    String getStoredLicense(@Nullable String fallback);
    @NotNull
    LicenseManager createLicenseManager(@NotNull Context context, @NotNull CoroutineScope scope);
    @NotNull
    String buildLicenseUrl(@Nullable String licenseKey, boolean testMode);
    @NotNull
    String buildCheckoutUrl(@NotNull String baseUrl, @Nullable String email, @NotNull String deepLink, @Nullable String purchaseToken);
    @Nullable
    String normalizeLicenseInput(@Nullable String input);
}
