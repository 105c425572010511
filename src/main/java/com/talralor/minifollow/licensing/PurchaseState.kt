package com.talralor.minifollow.licensing

/**
 * The pending purchase token and when it was made; both are null when no purchase is pending.
 */
data class PurchaseState(
    val token: String?,
    val createdAtEpochSec: Long?
)
