/*
 * Wraps a fixed scope, list state and index into a callable that starts an animated scroll without
 * suspending the caller.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ScrollToItemAction(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val index: Int,
) {
    operator fun invoke() {
        scope.launch {
            listState.animateScrollToItem(index)
        }
    }
}
