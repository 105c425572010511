/*
 * Snapshot of licensing status: premium flag, status, key, instance, email, validity and
 * last-validation times in epoch seconds, busy flag, device id.
 */
package com.talralor.minifollow.licensing

data class LicenseState(
    val isPremium: Boolean,
    val status: LicenseStatus,
    val message: String?,
    val licenseKey: String?,
    val instanceId: String?,
    val email: String?,
    val validUntilEpochSec: Long?,
    val lastValidatedEpochSec: Long?,
    val isBusy: Boolean,
    val deviceId: String
)
