package com.talralor.minifollow.licensing

/**
 * Where the licence stands; Offline and NetworkError come from a failed request to the server.
 */
enum class LicenseStatus {
    Unlicensed,
    Verifying,
    Active,
    Expired,
    Error,
    Offline,
    NetworkError
}
