/*
 * Draws two home-screen banners: a dismissable alert box with a title, detail lines and an OK
 * button, and a compact pill with a dot and a scrolling single-line message. The scrolling message
 * comes from MarqueeText, which measures its text once laid out, turns that width plus a gap into
 * one cycle distance, and animates two copies of the text leftward by that distance forever. After
 * the first layout the measured width changes, which triggers recomposition and recomputes the
 * cycle distance and duration.
 */
package com.talralor.minifollow.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * The color argument tints both the border and the OK button text. onDismiss is called only when
 * OK is tapped, so the caller decides whether the banner disappears.
 */
@Composable
fun BatteryAlertBanner(
    title: String,
    lines: List<String>,
    color: Color,
    onDismiss: () -> Unit
) {
    // Clipping before background and border keeps the dark fill inside the rounded corners.
    val shape = RoundedCornerShape(12.dp)
    Box(
        modifier = Modifier
            .clip(shape)
            .background(Color(0xE6000000))
            .border(1.25.dp, color, shape)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .widthIn(max = 420.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight with fill = false lets the column shrink to its text yet never take the
            // button's space, so long lines wrap instead of pushing OK out of view.
            Column(
                modifier = Modifier.weight(1f, fill = false),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    style = MaterialTheme.typography.bodyLarge
                )
                // An empty list leaves only the title above the button.
                lines.forEach { line ->
                    Text(
                        text = line,
                        color = Color(0xE6FFFFFF),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            TextButton(
                onClick = onDismiss,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = color
                )
            ) {
                Text("OK")
            }
        }
    }
}

@Composable
fun GpsMarqueeBanner(text: String) {
    val accent = Color(0xFFFFC107)
    val shape = RoundedCornerShape(12.dp)
    // widthIn comes before padding here, so the 240dp cap includes the 18dp side padding, unlike
    // the alert banner, where padding precedes the cap.
    Box(
        modifier = Modifier
            .widthIn(max = 240.dp)
            .clip(shape)
            .background(Color(0xBF000000))
            .border(1.dp, accent.copy(alpha = 0.45f), shape)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The intrinsic minimum height gives the row a definite height that the marquee's
        // fillMaxHeight can match.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.height(IntrinsicSize.Min)
        ) {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(accent)
            )
            // weight(1f) gives the marquee whatever width the dot leaves, and text wider than that
            // is clipped.
            MarqueeText(
                text = text,
                speedDpPerSecond = 48f,
                color = Color.White,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
        }
    }
}

@Composable
fun MarqueeText(text: String, speedDpPerSecond: Float, color: Color, modifier: Modifier = Modifier) {
    val density = LocalDensity.current
    // The width is 0 until the first text copy is laid out, so the first frames cycle over the
    // spacing alone.
    val textWidthPx = remember { mutableStateOf(0f) }
    val spacingPx = with(density) { 24.dp.toPx() }
    // For example, 200px of text plus 24dp at density 2 (48px) gives a 248px cycle. The floor of 1
    // keeps the tween target above zero.
    val cycleDistance = (textWidthPx.value + spacingPx).coerceAtLeast(1f)
    val speedPxPerSecond = with(density) { speedDpPerSecond.dp.toPx() }.coerceAtLeast(1f)
    // At 48dp/s and density 2 (96px/s), 248px takes about 2583ms. A 50px text gives 98px, about
    // 1021ms, which is raised to 1600ms, so short texts move slower than the requested speed.
    val durationMillis = ((cycleDistance / speedPxPerSecond) * 1000f).roundToInt().coerceAtLeast(1600)
    val infiniteTransition = rememberInfiniteTransition(label = "gpsMarquee")
    // The offset runs from 0 to one cycle and then jumps back to 0. At the jump the second copy
    // sits exactly where the first started, so the restart is not visible.
    val offsetPx by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = cycleDistance,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMillis, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "gpsMarqueeOffset"
    )

    // clipToBounds hides the parts of both copies that slide outside the weighted slot.
    Box(
        modifier = modifier.clipToBounds(),
        contentAlignment = Alignment.TopStart
    ) {
        val firstX = -offsetPx
        // The second copy trails the first by one cycle so the loop looks seamless.
        val secondX = firstX + cycleDistance
        // With unbounded wrapping the text measures at its full single-line width rather than the
        // slot width, so the reported width is the true cycle length. The offset moves only the
        // drawing and does not change that measured size.
        Text(
            text = text,
            color = color,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = Modifier
                .wrapContentWidth(unbounded = true)
                .offset { IntOffset(firstX.roundToInt(), 0) }
                .onGloballyPositioned { textWidthPx.value = it.size.width.toFloat() }
        )
        // This copy is not measured; it relies on having the same text and style as the first
        // copy, and so the same width.
        Text(
            text = text,
            color = color,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = Modifier
                .wrapContentWidth(unbounded = true)
                .offset { IntOffset(secondX.roundToInt(), 0) }
        )
    }
}
