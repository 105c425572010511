/*
 * Compose effect result that closes the given license manager when the effect is disposed.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.DisposableEffectResult
import com.talralor.minifollow.licensing.LicenseManager

class LicenseManagerDisposer(private val manager: LicenseManager) : DisposableEffectResult {
        override fun dispose() {
            manager.close()
        }
    }
