/*
 * Builds the home screen's overflow menu and the dialogs that it opens. One LicenseManager is
 * created with this composable's coroutine scope and is started for as long as the composable is
 * composed. It is shared with the licence dialog, along with a text state that deep links fill.
 * Menu items either set the dialog enum or launch an update check whose newer result shows the
 * update dialog. The licence and language dialogs exclusively take the dialog slot, while the
 * update dialog has its own state and can show at the same time.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.bridge.LocalAppGraph
import com.talralor.minifollow.R
import com.talralor.minifollow.licensing.LicenseDeepLink
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import locale.LanguageManager

/**
 * Null means that neither dialog is shown, and setting one replaces the other.
 */
private enum class MenuDialog { License, Language }

/**
 * The home screen's "more options" menu and what it opens: the licence dialog over the app's
 * LicenseManager (held while the screen is shown), the update check and its dialog, and the
 * language choice. A licence deep link opens the licence dialog with its key and e-mail filled
 * and activates the key when the link says auto.
 */
@Composable
internal fun HomeMoreMenu(licenseFlow: StateFlow<LicenseDeepLink?>, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val graph = LocalAppGraph.current
    val scope = rememberCoroutineScope()
    // Remembered without keys, so it is created once per composition lifetime and tied to scope,
    // which is cancelled when the composable leaves.
    val licenseManager = remember { graph.licenseGateway.createLicenseManager(context, scope) }
    // Started when the composable enters; the returned LicenseManagerDisposer is the effect's
    // handle for when it leaves.
    DisposableEffect(licenseManager) {
        licenseManager.start()
        LicenseManagerDisposer(licenseManager)
    }
    var menuOpen by remember { mutableStateOf(false) }
    var dialog by remember { mutableStateOf<MenuDialog?>(null) }
    var update by remember { mutableStateOf<UpdateInfo?>(null) }
    // Shared with LicenseDialog, so a key from a link appears in the field that the dialog edits.
    val licenseInput = remember { mutableStateOf("") }
    val licenseLink by licenseFlow.collectAsState()

    // Reruns for each new link value the flow emits. A null link does nothing.
    LaunchedEffect(licenseLink) {
        val link = licenseLink ?: return@LaunchedEffect
        link.email?.let(licenseManager::setPurchaseEmail)
        // A link back from the checkout may carry no key: the pending purchase token is resolved
        // to one.
        val key = link.licenseKey ?: licenseManager.purchaseState.value.token?.let { token ->
            runCatching { licenseManager.resolvePurchaseToken(token) }.getOrNull()
        }
        // With no key, any text already typed is kept.
        key?.let { setTextState(licenseInput, it) }
        dialog = MenuDialog.License
        // Activation needs both the link's auto flag and a key from either source.
        if (link.autoActivate && key != null) licenseManager.activate(key)
    }

    Box(modifier) {
        IconButton(onClick = { menuOpen = true }, content = HomeScreenComposableSingletons.moreHorizIconContent)
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            DropdownMenuItem(text = HomeDialogsSingletons.licenseMenuItemText, onClick = {
                menuOpen = false
                dialog = MenuDialog.License
            })
            DropdownMenuItem(text = { Text(stringResource(R.string.menu_check_update)) }, onClick = {
                menuOpen = false
                scope.launch {
                    // Runs in the menu's scope, off the click handler. A null result is treated as
                    // a failed check.
                    val info = graph.updateGateway.fetchUpdateInfo(context.getString(R.string.update_info_url), context.packageName)
                    // Three outcomes: a failure toast, a newer version that opens the update
                    // dialog, or a toast saying the app is up to date.
                    when {
                        info == null -> showToast(context, context.getString(R.string.update_check_failed))
                        isNewerThanInstalled(context, info) -> update = info
                        else -> showToast(context, context.getString(R.string.update_latest))
                    }
                }
            })
            DropdownMenuItem(text = HomeDialogsSingletons.languageTitle, onClick = {
                menuOpen = false
                dialog = MenuDialog.Language
            })
        }
    }

    when (dialog) {
        MenuDialog.License -> LicenseDialog(licenseManager, licenseInput, onDismiss = { dialog = null })
        MenuDialog.Language -> LanguageDialog(onDismiss = { dialog = null })
        null -> Unit
    }
    // Independent of the dialog enum, so it can show over the licence or language dialog.
    update?.let { UpdateDialog(it, onDismiss = { update = null }) }
}

/** System / French / English; the saved choice is applied at once and the screen's texts follow. */
@Composable
private fun LanguageDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Saves first, then closes the dialog.
    val choose = { language: String ->
        LanguageManager.saveLanguage(context, language)
        onDismiss()
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = HomeDialogsSingletons.languageTitle,
        text = {
            Column {
                TextButton(onClick = { choose(LanguageManager.SYSTEM_LANGUAGE) }, content = HomeDialogsSingletons.systemLanguageLabel)
                TextButton(onClick = { choose(LanguageManager.FRENCH) }, content = HomeDialogsSingletons.frenchLabel)
                TextButton(onClick = { choose(LanguageManager.ENGLISH) }, content = HomeDialogsSingletons.englishLabel)
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = HomeDialogsSingletons.languageCloseLabel) },
    )
}
