/*
 * Holds a single composable lambda, built once with the object, that shows the home banner
 * button's label from a string resource inside a Row.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.talralor.minifollow.AppResources

internal object HomeBannerSingletons {
    // Label of the home banner's text button.
    val bannerButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = AppResources.StringIds.homeBannerButton))
    }
}
