package com.talralor.minifollow.licensing

/**
 * Server license reply; token, expiry and instance are nullable even when ok is true.
 */
data class LicenseResponse(
    val ok: Boolean,
    val token: String?,
    val validUntil: Long?,
    val instanceId: String?,
    val message: String?
)
