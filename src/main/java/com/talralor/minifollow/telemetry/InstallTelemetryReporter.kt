package com.talralor.minifollow.telemetry

import android.content.Context
import android.util.Log

/**
 * Reports an install once: the first start records it in preferences and logs it; later starts
 * find the record and do nothing.
 */
object InstallTelemetryReporter {
    private const val TAG = "InstallTelemetry"
    private const val PREFS_NAME = "install_telemetry"
    private const val KEY_REPORTED = "install_reported"

    fun reportIfNeeded(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_REPORTED, false)) return
        prefs.edit().putBoolean(KEY_REPORTED, true).apply()
        Log.i(TAG, "install reported: ${context.packageName}")
    }
}
