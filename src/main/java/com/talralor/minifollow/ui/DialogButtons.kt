/*
 * Each button content lambda lives as a val in one object, so callers pass the same instance on
 * every composition. Each lambda reads its text from a string resource only when it runs.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.DirectionsRun
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.talralor.minifollow.AppResources

/**
 * Composable content lambdas for the home screen: the DirectionsRun icon and the labels
 * passed as the `content` of TextButton / Button.
 */
internal object DialogButtons {

    /**
     * The content description comes from a string resource, so accessibility services announce the
     * icon.
     */
    val directionsRunIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Rounded.DirectionsRun, stringResource(AppResources.StringIds.directionsRunDescription))
    }

    /**
     * The RowScope receiver matches the content type of Material3 buttons, so the lambda passes in
     * directly.
     */
    val trailingTextButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(AppResources.StringIds.textButtonLabel))
    }

    val tertiaryTextButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(AppResources.StringIds.tertiaryButtonLabel))
    }

    /**
     * Uses the same string id as trailingTextButtonLabel, so both buttons show identical text.
     */
    val homeTextButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(AppResources.StringIds.textButtonLabel))
    }

    val buttonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(AppResources.StringIds.buttonLabel))
    }

    val outlinedTextButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(AppResources.StringIds.outlinedButtonLabel))
    }
}
