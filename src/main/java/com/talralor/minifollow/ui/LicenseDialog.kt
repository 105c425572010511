/*
 * Builds the licence dialog from the manager's state flow and sends each button press back to the
 * manager through activate, refreshNow, deactivate, setPurchaseEmail and startPurchase. The caller
 * owns the key text in licenseInput, and the dialog only reads and writes it. The e-mail text, the
 * e-mail field's offset and the hint's dismissed flag are remembered here. Two effects keep the
 * view in step with the state: one runs whenever the offline condition flips, and the other
 * scrolls down when a new message arrives. Focusing the e-mail field scrolls to it, using the
 * offset that was recorded at layout.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talralor.minifollow.R
import com.talralor.minifollow.licensing.LicenseManager
import com.talralor.minifollow.licensing.LicenseStatus
import kotlinx.coroutines.launch

/**
 * The licence dialog: status and message, the key field with paste, activate / refresh /
 * deactivate, and the purchase e-mail with the checkout link. A failed request to the licence
 * server shows the offline re-activation hint until it is dismissed.
 */
@Composable
internal fun LicenseDialog(manager: LicenseManager, licenseInput: MutableState<String>, onDismiss: () -> Unit) {
    // The context is captured here for toasts, string lookups and opening the checkout URL from
    // click handlers, which cannot read composition locals themselves.
    val context = LocalContext.current
    val clipboard = LocalClipboard.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    val state by manager.state.collectAsState()
    // Seeded from the stored e-mail only on first composition, with null becoming an empty field.
    // The remember has no key, so a later change to state.email does not overwrite what the user
    // typed.
    val email = remember { mutableStateOf(state.email.orEmpty()) }
    // The field's top within the scrolling column, in pixels. It is rewritten on every layout pass
    // and stays 0 until the field is first laid out.
    val emailFieldOffsetPx = remember { mutableFloatStateOf(0f) }
    val offlineHintDismissed = remember { mutableStateOf(false) }
    // Both Offline and NetworkError count as a failed request to the licence server, so either
    // status shows the hint.
    val showOfflineReactivationHint = state.status == LicenseStatus.Offline || state.status == LicenseStatus.NetworkError
    // These strings are resolved during composition because stringResource is composable and
    // cannot run inside the coroutine that the paste button launches.
    val clipboardEmptyText = stringResource(R.string.license_clipboard_empty)
    val licensePastedText = stringResource(R.string.license_pasted)

    // Keyed on the boolean, so the effect reruns only when the hint condition flips, not on every
    // state emission.
    LaunchedEffect(showOfflineReactivationHint) { resetOfflineHint(showOfflineReactivationHint, offlineHintDismissed) }
    // The outcome appears below the buttons: one step down brings it into view.
    LaunchedEffect(state.message) {
        // Runs again only when the message value changes, so a repeated identical message does not
        // scroll twice, and a null message never scrolls. The 96 dp step is converted with the
        // current density; for example, at density 2.75 it is 264 px.
        if (state.message != null) scrollLicenseDialogBy(scrollState, with(density) { 96.dp.roundToPx() })
    }

    // Tapping outside the dialog or pressing back calls the same onDismiss as the Close button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = HomeDialogsSingletons.licenseTitle,
        text = {
            Column(Modifier.verticalScroll(scrollState), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The star is shown only for a premium licence.
                    if (state.isPremium) HomeScreenComposableSingletons.starIconContent()
                    // The status is shown by its enum constant name.
                    Text(stringResource(R.string.license_status, state.status.name))
                }
                OutlinedTextField(
                    value = licenseInput.value,
                    onValueChange = { setTextState(licenseInput, it) },
                    label = { Text(stringResource(R.string.license_key_label)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                TextButton(
                    onClick = {
                        scope.launch {
                            // Reading the clipboard suspends, so it runs in the dialog's coroutine
                            // scope. Both outcomes are reported through a toast with the strings
                            // resolved earlier.
                            pasteLicenseFromClipboard(clipboard, { showToast(context, it) }, clipboardEmptyText, licensePastedText, licenseInput)
                        }
                    },
                    content = HomeDialogsSingletons.pasteIconLabel,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The activate button passes the key text as typed and is disabled while a
                    // request is in flight.
                    Button(onClick = { manager.activate(licenseInput.value) }, enabled = !state.isBusy, content = HomeDialogsSingletons.activateLabel)
                    // Refresh also needs a stored key, so it stays disabled before the first
                    // activation.
                    Button(onClick = manager::refreshNow, enabled = !state.isBusy && state.licenseKey != null, content = HomeDialogsSingletons.refreshLabel)
                }
                if (state.isBusy) LinearProgressIndicator(Modifier.fillMaxWidth())
                state.message?.let { Text(it) }
                // The hint is visible only while the offline condition holds and the user has not
                // dismissed it.
                if (showOfflineReactivationHint && !offlineHintDismissed.value) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.license_offline_hint), Modifier.weight(1f))
                        TextButton(onClick = { setFlagState(offlineHintDismissed, true) }, content = HomeScreenComposableSingletons.textButtonLabelContent)
                    }
                }
                // The deactivate note and button appear only when the state holds a licence key.
                if (state.licenseKey != null) {
                    HomeDialogsSingletons.deactivateNote()
                    TextButton(onClick = manager::deactivate, enabled = !state.isBusy, content = HomeDialogsSingletons.deactivateLabel)
                }
                // Typing updates only local state. The manager receives the e-mail only when the
                // checkout button is pressed.
                OutlinedTextField(
                    value = email.value,
                    onValueChange = { email.value = it },
                    label = { Text(stringResource(R.string.license_email_label)) },
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .onGloballyPositioned { emailFieldOffsetPx.floatValue = it.positionInParent().y }
                        .onFocusChanged { if (it.isFocused) scope.launch { scrollLicenseDialogToEmail(density, scrollState, emailFieldOffsetPx) } },
                )
                // The checkout returns through a licence link that activates the key it brings.
                Button(
                    onClick = {
                        manager.setPurchaseEmail(email.value)
                        val purchaseToken = manager.startPurchase()
                        val deepLink = buildLicenseUrl(email.value, auto = true)
                        openUrl(context, buildCheckoutUrl(context.getString(R.string.checkout_url), email.value, deepLink, purchaseToken))
                    },
                    content = HomeDialogsSingletons.checkoutLabel,
                )
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = HomeDialogsSingletons.licenseCloseLabel) },
    )
}
