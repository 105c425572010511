/*
 * Initializes process-wide services at startup in a fixed order, ending with the AppGraph that
 * MainActivity reads through appGraph().
 */
package com.talralor.minifollow

import android.app.Application
import android.content.Context
import app.bridge.AppGraph
import app.diagnostics.FollowCtlTracer
import com.cySdkyc.clx.Helper
import com.talralor.minifollow.dji.DjiBridge
import com.talralor.minifollow.telemetry.InstallTelemetryReporter
import locale.LanguageManager

class App : Application() {
    /**
     * Set only at the end of onCreate; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appGraph: AppGraph

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        Helper.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        LanguageManager.applySavedLanguage(this)
        InstallTelemetryReporter.reportIfNeeded(this)
        FollowCtlTracer.initialize(this)
        DjiBridge.attach(this)
        appGraph = AppGraph(applicationContext)
    }
}
