/*
 * Draws a tracking marker over a person's box on a full-size canvas and, when the marker is shown
 * as a frame, adds a close button placed in screen coordinates. TrackerOverlay converts dp sizes
 * to pixels, hands the drawing to drawTrackerMarker, and uses closeButtonOffset to place the
 * button at the frame's top-right corner. Box coordinates are treated as pixels: they are compared
 * directly with tap positions and converted to dp for the button. In the hidden state, a tap close
 * to the box centre calls the plus callback. In the visible state, only the close button reacts.
 */
package app.overlay

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.talralor.minifollow.R
import com.talralor.minifollow.tracking.PersonBox
import kotlin.math.hypot

/**
 * The dot diameter sets the close button's visible disc and, scaled by 0.75, the radius of the
 * hidden-state disc (13.5dp).
 */
private val dotSize = 18.dp
/**
 * Touch target of the close button; closeButtonOffset subtracts half of it so the button centres
 * on the intended point.
 */
private val buttonSize = 48.dp
/**
 * Gap kept between the frame's top edge and the bottom of the close disc.
 */
private val ringPadding = 6.dp

/**
 * Overlay de suivi :
 * - si [visible] == true : cadre + petit bouton × en haut-droite
 * - sinon : disque plein avec une petite croix ; un tap dessus appelle [onTapPlus]
 */
@Composable
fun TrackerOverlay(
    modifier: Modifier = Modifier,
    personBox: PersonBox?,
    visible: Boolean,
    onTapPlus: () -> Unit,
    onTapClose: () -> Unit = {},
    color: Color = Color(0xFF30D158)
) {
    val density = LocalDensity.current

    // Valeurs toujours à jour pour le gestionnaire de tap et le bouton ×
    val currentBox = rememberUpdatedState(personBox)
    // These holders let the long-lived tap detector and the button click call the latest callbacks
    // without restarting pointer input on every recomposition.
    val currentOnPlus = rememberUpdatedState(onTapPlus)
    val currentOnClose = rememberUpdatedState(onTapClose)

    // Paramètres dessin
    val cornerRadiusPx = with(density) { 20.dp.toPx() }
    val rectStrokePx = with(density) { 3.dp.toPx() }
    val centerDotPx = with(density) { 4.dp.toPx() }

    val ringRadiusPx = with(density) { (dotSize * 0.75f).toPx() }
    // Cross stroke of 1.5dp, scaled by the same 0.75 factor as the disc.
    val ringStrokePx = with(density) { (2f * 0.75f).dp.toPx() }

    // Tap
    val tapThresholdPx = with(density) { 40.dp.toPx() }

    Canvas(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(visible, tapThresholdPx) {
                // Because the block is keyed on visible and the threshold, it restarts when the
                // state flips, so the detector runs only in the hidden state.
                if (!visible) {
                    detectTapGestures { tap ->
                        val b = currentBox.value ?: return@detectTapGestures
                        // Euclidean distance in pixels from the tap to the latest box centre; when
                        // there is no box, the tap is ignored.
                        val dist = hypot(tap.x - b.center.x, tap.y - b.center.y)
                        // Example: at density 2 the threshold is 80px, so a tap 60px from the
                        // centre fires and one 90px away does not.
                        if (dist <= tapThresholdPx) currentOnPlus.value()
                    }
                }
            }
    ) {
        drawTrackerMarker(
            personBox = personBox, visible = visible, color = color,
            cornerRadiusPx = cornerRadiusPx, rectStrokePx = rectStrokePx, centerDotPx = centerDotPx,
            ringColor = Color(0xFF30D158), ringRadiusPx = ringRadiusPx, crossColor = Color.White, ringStrokePx = ringStrokePx
        )
    }

    // Petit bouton × placé en coordonnées d'écran.
    if (visible && personBox != null) {
        // position du bouton: coin haut-droit du cadre, au-dessus du bord haut
        val buttonOffset = closeButtonOffset(
            right = with(density) { (personBox.center.x + personBox.width / 2f).toDp() },
            top = with(density) { (personBox.center.y - personBox.height / 2f).toDp() }
        )
        // Example: right 200dp and top 100dp give an offset of (176, 61), so the button centre
        // sits at (200, 85) and its 18dp disc ends 6dp above the frame.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The offset holds dp values as plain floats, which are turned back into dp for the
            // modifier.
            IconButton(
                onClick = { currentOnClose.value() },
                modifier = Modifier
                    .offset(buttonOffset.x.dp, buttonOffset.y.dp)
                    .size(buttonSize)
            ) {
                Box(
                    modifier = Modifier
                        .size(dotSize)
                        .clip(CircleShape)
                        .background(color),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        contentDescription = stringResource(id = R.string.close),
                        modifier = Modifier.fillMaxSize(),
                        tint = Color.White
                    )
                }
            }
        }
    }
}

/**
 * Coin haut-gauche du bouton ×, en dp : centré horizontalement sur le bord droit du cadre,
 * placé au-dessus de son bord haut.
 */
fun closeButtonOffset(right: Dp, top: Dp): Offset =
    Offset(
        x = (right - buttonSize / 2).value,
        y = (top - ringPadding - dotSize / 2 - buttonSize / 2).value
    )

private fun DrawScope.drawTrackerMarker(
    personBox: PersonBox?,
    visible: Boolean,
    color: Color,
    cornerRadiusPx: Float,
    rectStrokePx: Float,
    centerDotPx: Float,
    ringColor: Color,
    ringRadiusPx: Float,
    crossColor: Color,
    ringStrokePx: Float
) {
    // Without a box, nothing is drawn in either state, and the tap handler ignores taps.
    if (personBox == null) return

    val c = Offset(personBox.center.x, personBox.center.y)

    // In the frame branch, width and height are raised to at least 1px so that a degenerate box
    // still draws a visible outline.
    if (visible)
    {
        // Cadre
        drawRoundRect(
            color = color,
            topLeft = Offset(personBox.bounds.left, personBox.bounds.top),
            size = Size(
                personBox.width.coerceAtLeast(1f),
                personBox.height.coerceAtLeast(1f)
            ),
            cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx),
            style = Stroke(width = rectStrokePx)
        )
        // Centre
        drawCircle(color = color, radius = centerDotPx, center = c)
    } else {

         // Disque plein et petite croix
         drawCircle(color = ringColor, radius = ringRadiusPx, center = c)
         // Cross arms reach 55% of the disc radius, about 7.4dp from the centre at the default
         // sizes, which keeps the round caps inside the disc.
         val h = ringRadiusPx * 0.55f
         drawLine(
             color = crossColor,
             start = Offset(c.x, c.y - h),
             end = Offset(c.x, c.y + h),
             strokeWidth = ringStrokePx,
             cap = StrokeCap.Round
         )
         // Horizontal arm with the same length and stroke as the vertical one, completing the
         // cross.
         drawLine(
             color = crossColor,
             start = Offset(c.x - h, c.y),
             end = Offset(c.x + h, c.y),
             strokeWidth = ringStrokePx,
             cap = StrokeCap.Round
        )
    }
}
