package com.talralor.minifollow.licensing

/**
 * Server reply to a purchase token; licenseKey is set once the purchase has produced a key.
 */
data class PurchaseResolveResponse(
    val ok: Boolean,
    val licenseKey: String?,
    val message: String?
)
