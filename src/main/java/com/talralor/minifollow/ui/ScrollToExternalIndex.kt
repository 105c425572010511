/*
 * Suspends while animating the lazy list to the given item index.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToExternalIndex(listState: LazyListState, index: Int) {
    listState.animateScrollToItem(index)
}
