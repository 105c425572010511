package com.talralor.minifollow.ui

import android.content.Context
import android.widget.Toast

/** Shows a short toast with the given message. */
internal fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
