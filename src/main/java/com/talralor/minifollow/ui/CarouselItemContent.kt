/*
 * Renders one fixed-size carousel label inside a lazy list item, taking its text from labels at
 * index and drawing it as selected when index equals the shared selectedIndex state. When pages
 * has more than one entry, a tap launches a coroutine in coroutineScope that animates listState to
 * this item's index.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.CarouselItemContent(
    index: Int,
    labels: List<String>,
    itemWidth: Dp,
    itemHeight: Dp,
    pages: List<Any>,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    selectedIndex: State<Int>,
    selectedColor: Color,
) {
    // labels must have an entry at index or this throws; pages is read only for its size, so it
    // need not line up with labels.
    val page = labels[index]
    val selected = index == selectedIndex.value
    // Longer labels get a smaller font so they fit the fixed item width
    val fontSize = when {
        // Checks run longest first: a 7-letter label gets 13sp, a 6-letter one 14.5sp, and 5 or
        // fewer letters keep 16sp.
        page.length >= 7 -> 13.sp
        page.length >= 6 -> 14.5.sp
        else -> 16.sp
    }
    Box(
        modifier = Modifier
            .width(itemWidth)
            .height(itemHeight)
            .clickable(enabled = (pages.size > 1)) {
                // animateScrollToItem suspends, so the scroll has to run in the supplied scope
                // rather than in the click callback itself.
                coroutineScope.launch {
                    listState.animateScrollToItem(index)
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Selected items are bold in selectedColor and others are medium-weight white at 86%
        // opacity; font padding is removed so the single line centers in the box.
        Text(
            text = page,
            color = if (selected) selectedColor else Color.White.copy(alpha = 0.86f),
            fontSize = fontSize,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
            style = MaterialTheme.typography.headlineSmall.copy(
                platformStyle = PlatformTextStyle(
                    includeFontPadding = false
                )
            )
        )
    }
}
