// A plain stand-in for the app-protection SDK's bootstrap (com.cySdkyc.clx.Helper), not the real
// SDK: install() lets App start and decodes nothing.
package com.cySdkyc.clx

import android.content.Context
import android.util.Log

object Helper {
    @JvmStatic
    fun install(context: Context) {
        Log.i("Helper", "install: protection stand-in for ${context.packageName}, nothing to decode")
    }
}
