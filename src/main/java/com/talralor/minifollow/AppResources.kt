/*
 * Gathers R.string ids under Kotlin names in one nested object, so a composable passes a field to
 * stringResource instead of naming R.string itself.
 */
package com.talralor.minifollow

/** String resource ids the home screen's content lambdas read through stringResource. */
object AppResources {
    /**
     * Each field holds the resource id, not the text, so it still has to be resolved in
     * composition or against a Context. Every field name matches the name of its resource.
     * Renaming or removing a string resource therefore breaks compilation at its line here.
     */
    object StringIds {
        val more_options_description = R.string.more_options_description
        val close_description = R.string.close_description
        val image_description = R.string.image_description
        val primary_action_label = R.string.primary_action_label
        val emphasized_label = R.string.emphasized_label
        val shared_action_label = R.string.shared_action_label
        val text_button_label = R.string.text_button_label
        val animated_message = R.string.animated_message
        val info_caption_first = R.string.info_caption_first
        val info_caption_second = R.string.info_caption_second
        val button_label = R.string.button_label
        val star_description = R.string.star_description
        val secondary_action_label = R.string.secondary_action_label
        /**
         * The names from here on keep the resource names as they stand, in camelCase and with
         * their numeric suffixes. Renaming a field here does not rename the string it points to.
         */
        val textButtonLabel165 = R.string.textButtonLabel165
        val buttonLabel158 = R.string.buttonLabel158
        val buttonLabel278 = R.string.buttonLabel278
        val textButtonLabel405 = R.string.textButtonLabel405
        val buttonLabel415 = R.string.buttonLabel415
        val dialogText507 = R.string.dialogText507
        val dialogText477 = R.string.dialogText477
        val pasteLabel = R.string.pasteLabel
        val textButtonLabel540 = R.string.textButtonLabel540
        val buttonLabel551 = R.string.buttonLabel551
        val buttonLabel951 = R.string.buttonLabel951
        val buttonLabel587 = R.string.buttonLabel587
        val dialogText572 = R.string.dialogText572
        val dialogText574 = R.string.dialogText574
        val textButtonLabel916 = R.string.textButtonLabel916
        val textButtonLabel926 = R.string.textButtonLabel926
        val textButtonLabel958 = R.string.textButtonLabel958
        val homeBannerButton = R.string.homeBannerButton
        val directionsRunDescription = R.string.directionsRunDescription
        val textButtonLabel = R.string.textButtonLabel
        val tertiaryButtonLabel = R.string.tertiaryButtonLabel
        val buttonLabel = R.string.buttonLabel
        val outlinedButtonLabel = R.string.outlinedButtonLabel
    }
}
