/*
 * Holds fixed composable lambdas that the home screen can pass into slots such as a slider thumb,
 * icon buttons, button rows and animated-visibility blocks. Each field is a lambda stored once in
 * the object, so every use gets the same instance. Each lambda only forwards to a private
 * composable that draws an icon or text looked up through AppResources string ids. No state is
 * shared and no lambda reads input beyond its receiver or argument, so the order of use does not
 * matter. The RowScope and AnimatedVisibilityScope receivers only make the lambdas match their
 * slot types; the bodies never use them.
 */
package com.talralor.minifollow.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.talralor.minifollow.AppResources

/**
 * As an object, its fields are built once, on first access, and then reused by every caller.
 */
internal object HomeScreenComposableSingletons {
    /**
     * The SliderState argument is ignored: the thumb is always SliderThumb(true), whatever the
     * slider's value or range.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal val sliderStateContent: @Composable (SliderState) -> Unit = {
        SliderThumb(true)
    }

    internal val moreHorizIconContent: @Composable () -> Unit = {
        moreHorizIcon()
    }

    @Composable
    private fun moreHorizIcon() {
        // The content description comes from a string resource, so screen readers announce it; the
        // 22dp size and white tint are fixed here rather than inherited.
        Icon(
            Icons.Filled.MoreHoriz,
            stringResource(AppResources.StringIds.more_options_description),
            Modifier.size(22.dp),
            tint = Color.White
        )
    }

    internal val closeIconContent: @Composable () -> Unit = {
        closeIcon()
    }

    @Composable
    private fun closeIcon() {
        // With no modifier or tint, the icon takes Icon's default size and the surrounding
        // LocalContentColor.
        Icon(
            Icons.Rounded.Close,
            stringResource(AppResources.StringIds.close_description),
        )
    }

    internal val imageIconContent: @Composable () -> Unit = {
        imageIcon()
    }

    @Composable
    private fun imageIcon() {
        // The 0.6 alpha is applied on top of the light grey tint, so the placeholder reads dimmer
        // than the tint alone.
        Icon(
            Icons.Filled.Image,
            stringResource(AppResources.StringIds.image_description),
            Modifier.alpha(0.6f),
            tint = Color(0xFFBDBDBD)
        )
    }

    /**
     * This, semiboldButtonLabelContent and semiboldActionTextContent all render
     * primary_action_label in SemiBold; changing the text or style of one does not change the
     * others.
     */
    internal val semiboldButtonTextContent: @Composable RowScope.() -> Unit = {
        semiboldButtonText()
    }

    @Composable
    private fun RowScope.semiboldButtonText() {
        Text(
            stringResource(AppResources.StringIds.primary_action_label),
            fontWeight = FontWeight.SemiBold
        ) // SemiBold
    }

    internal val semiboldTextContent: @Composable () -> Unit = {
        semiboldText()
    }

    @Composable
    private fun semiboldText() {
        Text(
            stringResource(AppResources.StringIds.emphasized_label),
            fontWeight = FontWeight.SemiBold
        ) // SemiBold
    }

    internal val semiboldButtonLabelContent: @Composable RowScope.() -> Unit = {
        semiboldButtonLabel()
    }

    @Composable
    private fun RowScope.semiboldButtonLabel() {
        Text(
            stringResource(AppResources.StringIds.primary_action_label),
            fontWeight = FontWeight.SemiBold
        ) // SemiBold
    }

    /**
     * Draws nothing; it fills a slot that requires a composable lambda when no content is wanted
     * there.
     */
    internal val emptyContentSlot: @Composable () -> Unit = {
        emptyContent()
    }

    @Composable
    private fun emptyContent() {
    }

    /**
     * Declared here, while the field that calls it, plainButtonTextContent, is the object's last
     * member; private functions are resolved regardless of order.
     */
    @Composable
    private fun RowScope.plainButtonText() {
        Text(stringResource(AppResources.StringIds.shared_action_label))
    }

    /**
     * Shows the same text_button_label as textButtonCaptionAltContent, each through its own
     * private function.
     */
    internal val textButtonCaptionContent: @Composable RowScope.() -> Unit = {
        textButtonCaption()
    }

    @Composable
    private fun RowScope.textButtonCaption() {
        Text(stringResource(AppResources.StringIds.text_button_label))
    }

    internal val animatedMessageColumnContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        animatedMessageColumn()
    }
    
    @Composable
    private fun AnimatedVisibilityScope.animatedMessageColumn() {
        // Only one Text sits in the Column, so the 10dp spacing takes effect only if more children
        // are added.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = stringResource(AppResources.StringIds.animated_message),
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White,
                textAlign = TextAlign.Center
            )
        }
    }

    internal val animatedInfoColumnContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        animatedInfoColumn()
    }

    @Composable
    private fun AnimatedVisibilityScope.animatedInfoColumn() {
        // The 2dp top padding and 2dp spacing keep both captions close together, each white at 85%
        // alpha in the small label style.
        Column(
            modifier = Modifier.padding(top = 2.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(AppResources.StringIds.info_caption_first),
                style = MaterialTheme.typography.labelSmall,
                color = Color.White.copy(alpha = 0.85f),
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(AppResources.StringIds.info_caption_second),
                style = MaterialTheme.typography.labelSmall,
                color = Color.White.copy(alpha = 0.85f),
                textAlign = TextAlign.Center
            )
        }
    }

    internal val textButtonLabelContent: @Composable RowScope.() -> Unit = {
        textButtonLabel()
    }

    @Composable
    private fun RowScope.textButtonLabel() {
        // Uses button_label, a different string id from the text_button_label used by the two
        // caption lambdas.
        Text(stringResource(AppResources.StringIds.button_label))
    }

    internal val textButtonCaptionAltContent: @Composable RowScope.() -> Unit = {
        textButtonCaptionAlt()
    }

    @Composable
    private fun RowScope.textButtonCaptionAlt() {
        Text(stringResource(AppResources.StringIds.text_button_label))
    }

    internal val starIconContent: @Composable () -> Unit = {
        starIcon()
    }

    @Composable
    private fun starIcon() {
        // Sized to 12dp with no tint, so it inherits the surrounding content color.
        Icon(
            Icons.Filled.Star,
            stringResource(AppResources.StringIds.star_description),
            Modifier.size(12.dp)
        )
    }

    internal val semiboldSecondaryTextContent: @Composable RowScope.() -> Unit = {
        semiboldSecondaryText()
    }

    @Composable
    private fun RowScope.semiboldSecondaryText() {
        // Uses secondary_action_label, the only lambda here that shows that string.
        Text(
            stringResource(AppResources.StringIds.secondary_action_label),
            fontWeight = FontWeight.SemiBold
        ) // SemiBold
    }

    internal val whiteSemiboldTextButtonContent: @Composable RowScope.() -> Unit = {
        whiteSemiboldTextButton()
    }

    @Composable
    private fun RowScope.whiteSemiboldTextButton() {
        // The explicit white color overrides the content color the enclosing button would
        // otherwise supply.
        Text(
            stringResource(AppResources.StringIds.shared_action_label),
            color = Color.White,
            fontWeight = FontWeight.SemiBold
        ) // SemiBold
    }

    internal val semiboldActionTextContent: @Composable RowScope.() -> Unit = {
        semiboldActionText()
    }

    @Composable
    private fun RowScope.semiboldActionText() {
        Text(
            stringResource(AppResources.StringIds.primary_action_label),
            fontWeight = FontWeight.SemiBold
        ) // SemiBold
    }

    /**
     * Shows shared_action_label in the default style, while whiteSemiboldTextButtonContent shows
     * the same string in white SemiBold.
     */
    internal val plainButtonTextContent: @Composable RowScope.() -> Unit = {
        plainButtonText()
    }
}
