package com.talralor.minifollow.licensing

import java.io.IOException

/**
 * A licence request that failed below HTTP; kind tells an absent network from a slow or broken one.
 */
class LicenseNetworkException(val kind: Kind, cause: Throwable) : IOException("License request failed: $kind", cause) {
    enum class Kind {
        Offline,
        Timeout,
        Network
    }
}
