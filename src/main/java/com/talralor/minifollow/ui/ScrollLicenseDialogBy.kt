/*
 * Scrolls forward by scrollStepPx but never past maxValue; for example, at 900 of 1000 with a step
 * of 300, it stops at 1000.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.ScrollState

internal suspend fun scrollLicenseDialogBy(
	scrollState: ScrollState,
	scrollStepPx: Int,
) {
	scrollState.animateScrollTo(
		(scrollState.value + scrollStepPx).coerceAtMost(scrollState.maxValue)
	)
}
