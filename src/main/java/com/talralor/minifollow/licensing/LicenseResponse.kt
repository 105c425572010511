package com.talralor.minifollow.licensing

/**
 * Server license reply; token, expiry and instance are nullable even when ok is true. validUntil is
 * the server's validUntil field, in epoch seconds like the token's exp.
 */
data class LicenseResponse(
    val ok: Boolean,
    val token: String?,
    val validUntil: Long?,
    val instanceId: String?,
    val message: String?
)
