package com.talralor.minifollow.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talralor.minifollow.AppResources

/** Shared button and text content used by the home dialogs. */
internal object HomeDialogsSingletons {
    /**
     * The RowScope receivers let these lambdas fill a button's content slot. Each lambda is
     * created once when the object initializes, so every caller reuses the same instance.
     */
    val textButtonLambda165: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel165), color = Color.White) }
    val buttonLambda158: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel158)) }
    val buttonLambda155: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel278)) }
    val textButtonLambda406: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel405), color = Color.White) }
    val buttonLambda416: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel415)) }
    val composableLambda445: @Composable (() -> Unit) = { Text(stringResource(AppResources.StringIds.dialogText507)) }
    val composableLambda478: @Composable (() -> Unit) = { Text(stringResource(AppResources.StringIds.dialogText477)) }
    /**
     * The icon has a null content description because the text beside it already labels the button
     * for accessibility services. The 6.dp spacer keeps the icon and label apart inside the
     * button's row.
     */
    val iconTextButtonLambda496: @Composable (RowScope.() -> Unit) = { Icon(imageVector = Icons.Filled.ContentPaste, contentDescription = null, tint = Color.White); Spacer(modifier = Modifier.width(6.dp)); Text(stringResource(AppResources.StringIds.pasteLabel), color = Color.White) }
    val textButtonLambda505: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel540), color = Color.White) }
    val buttonLambda516: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel551)) }
    val buttonLambda550: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel951)) }
    val buttonLambda552: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel587)) }
    /**
     * This renders the same as textButtonLambda165 and textButtonLambda1034. Each is a separate
     * value, so editing one leaves the others unchanged.
     */
    val textButtonLambda557: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel165), color = Color.White) }
    val composableLambda537: @Composable (() -> Unit) = { Text(stringResource(AppResources.StringIds.dialogText572)) }
    /**
     * Alpha byte 0xE6 is 230 of 255, so this text is white at about 90% opacity.
     */
    val composableLambda539: @Composable (() -> Unit) = { Text(stringResource(AppResources.StringIds.dialogText574), color = Color(0xE6FFFFFF)) }
    /**
     * Alpha byte 0xFF makes this label fully opaque. It shows the same string as buttonLambda155
     * and buttonLambda910, but in a different color.
     */
    val textButtonLambda759: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel278), color = Color(0xFFFFD166)) }
    /**
     * This shows the same text as composableLambda478.
     */
    val composableLambda785: @Composable (() -> Unit) = { Text(stringResource(AppResources.StringIds.dialogText477)) }
    val textButtonLambda875: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel916), color = Color.White) }
    val textButtonLambda880: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel587), color = Color.White) }
    val textButtonLambda885: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel926), color = Color.White) }
    val buttonLambda910: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.buttonLabel278)) }
    val textButtonLambda917: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel958), color = Color.White) }
    val textButtonLambda1034: @Composable (RowScope.() -> Unit) = { Text(stringResource(AppResources.StringIds.textButtonLabel165), color = Color.White) }
}
