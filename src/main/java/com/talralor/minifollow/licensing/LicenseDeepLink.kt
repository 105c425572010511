/*
 * Groups a license link's id, optional key and email, auto-activation flag and optional source.
 */
package com.talralor.minifollow.licensing

data class LicenseDeepLink(
    val id: String,
    val licenseKey: String?,
    val email: String?,
    val autoActivate: Boolean,
    val source: String?
)
