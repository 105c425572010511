/*
 * Clears offlineHintDismissed whenever the offline reactivation hint is not shown; while it is
 * shown, the flag is left unchanged.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.MutableState

internal fun resetOfflineHint(
	showOfflineReactivationHint: Boolean,
	offlineHintDismissed: MutableState<Boolean>,
) {
	if (!showOfflineReactivationHint) {
		setFlagState(offlineHintDismissed, false)
	}
}
