/*
 * Holds the outcome of a license action as a success flag and an optional message.
 */
package com.talralor.minifollow.licensing

data class LicenseActionResponse(
    val ok: Boolean,
    val message: String?
)
