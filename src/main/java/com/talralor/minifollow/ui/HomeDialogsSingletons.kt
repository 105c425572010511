/*
 * Holds composable lambdas for the home dialogs as fields of a single object, so each lambda is
 * created once and reused instead of being rebuilt on every recomposition. Each lambda calls
 * stringResource when it is composed, so its text follows the current configuration's locale.
 * Lambdas with a RowScope receiver match the content slot of Material 3 buttons. The plain lambdas
 * suit title and body slots. Labels given Color.White override the enclosing content color, and
 * the rest inherit it.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talralor.minifollow.AppResources

/** Shared button and text content used by the home dialogs. */
internal object HomeDialogsSingletons {
    val licenseCloseLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel165), color = Color.White) }
    /**
     * With no color argument, the Text takes the content color of whatever button or surface hosts
     * it.
     */
    val activateLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel158)) }
    val checkoutLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel278)) }
    val deactivateLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel405), color = Color.White) }
    val refreshLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel415)) }
    /**
     * This has no RowScope receiver, so it can be passed where a plain composable slot is
     * expected.
     */
    val updateAvailableTitle: @Composable (() -> Unit) = { Text(stringResource(AppResources.StringIds.dialogText507)) }
    val licenseTitle: @Composable (() -> Unit) = { Text(stringResource(AppResources.StringIds.dialogText477)) }
    /**
     * The icon, a 6.dp spacer and the text sit side by side in the caller's row. The icon's
     * contentDescription is null, so accessibility services announce only the text.
     */
    val pasteIconLabel: @Composable (RowScope.() -> Unit) = { Icon(imageVector = Icons.Filled.ContentPaste, contentDescription = null, tint = Color.White); Spacer(modifier = Modifier.width(6.dp)); Text(stringResource(AppResources.StringIds.pasteLabel), color = Color.White) }
    val laterLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel540), color = Color.White) }
    val downloadLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel551)) }
    val installLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel951)) }
    /**
     * This uses the same string as whiteRetryLabel, but keeps the inherited content color instead
     * of forcing white.
     */
    val retryLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel587)) }
    /**
     * This renders the same as licenseCloseLabel and closeLabel. Each is a separate
     * value, so editing one leaves the others unchanged.
     */
    val languageCloseLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel165), color = Color.White) }
    val languageTitle: @Composable (() -> Unit) = { Text(stringResource(AppResources.StringIds.dialogText572)) }
    /**
     * Alpha byte 0xE6 is 230 of 255, about 90% opacity. The note is white but slightly dimmer than
     * the white labels.
     */
    val deactivateNote: @Composable (() -> Unit) = { Text(stringResource(AppResources.StringIds.dialogText574), color = Color(0xE6FFFFFF)) }
    /**
     * Alpha byte 0xFF makes this label fully opaque. It shows the same string as checkoutLabel
     * and buyLicenseLabel, but in a different color.
     */
    val buyLicenseAccentLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel278), color = Color(0xFFFFD166)) }
    /**
     * This shows the same text as licenseTitle.
     */
    val licenseMenuItemText: @Composable (() -> Unit) = { Text(stringResource(AppResources.StringIds.dialogText477)) }
    /**
     * This is one of three language choices, along with frenchLabel and englishLabel. All three
     * are white and differ only in their string.
     */
    val systemLanguageLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel916), color = Color.White) }
    val whiteRetryLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel587), color = Color.White) }
    val frenchLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel926), color = Color.White) }
    /**
     * This matches checkoutLabel in both string and color, so the two render identically.
     */
    val buyLicenseLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel278)) }
    val englishLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel958), color = Color.White) }
    val closeLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel165), color = Color.White) }
}
