/*
 * Animates the license dialog so the email field offset, read through getProgressValue, ends up
 * 12dp below the top of the scroll area.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.delay

internal suspend fun scrollLicenseDialogToEmail(
	density: Density,
	scrollState: ScrollState,
	emailFieldOffsetPx: MutableState<Float>,
) {
	// The offset is read only after this 80 ms pause.
	delay(80)
	// Keep a small margin above the email field
	val horizontalSpacePx = with(density) { 12.dp.toPx() }
	// The target is truncated to whole pixels and floored at 0; for example, a 30px offset minus
	// 36px (12dp at density 3) scrolls to 0.
	scrollState.animateScrollTo(
		(
				getProgressValue(emailFieldOffsetPx) -
						horizontalSpacePx
				).toInt().coerceAtLeast(0)
	)
}
