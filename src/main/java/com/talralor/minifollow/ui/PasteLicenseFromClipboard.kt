/*
 * Reads the first item of the current clipboard entry as trimmed text, stores it in licenseInput
 * if it is not blank, and always reports the outcome through onToast.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.Clipboard

internal suspend fun pasteLicenseFromClipboard(
	clipboard: Clipboard,
	onToast: (String) -> Unit,
	clipboardEmptyText: String,
	licensePastedText: String,
	licenseInput: MutableState<String>,
) {
	// Any missing link in the chain yields an empty string, so no clip and a whitespace-only clip
	// are both treated as empty.
	val key = clipboard.getClipEntry()?.clipData?.getItemAt(0)?.text?.toString()?.trim().orEmpty()
	if (key.isBlank()) {
		onToast(clipboardEmptyText)
	} else {
		setTextState(licenseInput, key)
		onToast(licensePastedText)
	}
}
