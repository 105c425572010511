/*
 * Bundles the two nullable state streams that the home screen observes: license deep links and
 * diagnostic commands.
 */
package com.talralor.minifollow.ui

import app.diagnostics.DiagnosticCommand
import com.talralor.minifollow.licensing.LicenseDeepLink
import kotlinx.coroutines.flow.StateFlow

data class HomeUiState(
    val licenseDeepLinkFlow: StateFlow<LicenseDeepLink?>,
    val diagnosticCommandFlow: StateFlow<DiagnosticCommand?>
)
