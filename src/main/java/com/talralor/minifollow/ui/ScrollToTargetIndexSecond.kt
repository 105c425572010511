/*
 * Animates the lazy list to the target item; anything thrown, cancellation included, is swallowed.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToTargetIndexSecond(listState: LazyListState, targetIndex: Int) {
    runCatching {
        listState.animateScrollToItem(targetIndex)
    }
}
