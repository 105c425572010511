/*
 * Hosts the Compose home screen full screen and keeps the DJI facade's USB state in step with
 * attached hardware. Attach broadcasts, lifecycle callbacks and UI readiness all call
 * scheduleUsbProbe, which posts probeUsb to the decor view. The probe reports presence and
 * permission to djiFacadeRef and asks for permission when it is missing. ProcessingGate is shared
 * state that stops a second permission request while one is pending; it is released on detach,
 * absence, granted permission or a failed request. ACTION_VIEW intents become license deep links
 * and diagnostic commands, published through StateFlows given to HomeViewModel.
 */
package com.talralor.minifollow

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import app.diagnostics.DiagnosticCommand
import com.talralor.minifollow.licensing.LicenseDeepLink
import com.talralor.minifollow.ui.HomeRoute
import com.talralor.minifollow.ui.HomeViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import theme.MiniFollowTheme

class MainActivity : AppCompatActivity() {
    /**
     * Lets onStop unregister only what onStart registered, and stops a second registration.
     */
    private var receiverRegistered = false
    /**
     * Each scheduleHide cancels this job, so only the latest delay hides the bars.
     */
    private var hideJob: Job? = null
    /**
     * StateFlow keeps only the last value, so a newer link or command replaces one the view model
     * has not yet read.
     */
    private val deepLinkFlow = MutableStateFlow<LicenseDeepLink?>(null)
    private val commandFlow = MutableStateFlow<DiagnosticCommand?>(null)
    /**
     * Built lazily on first access, after App.onCreate has set appGraph; the same flows reach the
     * view model, so handleIntent's writes show up there.
     */
    private val viewModel: HomeViewModel by viewModels {
        HomeViewModel.factory(appGraph(), deepLinkFlow, commandFlow)
    }

    /**
     * Attach only schedules a probe, while detach releases the gate and reports disconnected
     * directly, without probing.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i(TAG, "USB broadcast received: action=${intent.action}")
            when (intent.action) {
                UsbManager.ACTION_USB_ACCESSORY_ATTACHED,
                UsbManager.ACTION_USB_DEVICE_ATTACHED,
                -> scheduleUsbProbe()
                UsbManager.ACTION_USB_ACCESSORY_DETACHED,
                UsbManager.ACTION_USB_DEVICE_DETACHED,
                -> {
                    // Clearing the gate lets the next attach send a new permission request.
                    ProcessingGate.release()
                    appGraph().djiFacadeRef.applyUsbState(
                        targetConnected = false,
                        hasPermission = false,
                        statusText = "detached",
                    )
                }
            }
        }
    }

    @Composable
    private fun MainScreen() {
        MiniFollowTheme {
            MainSurface()
        }
    }

    @Composable
    private fun MainSurface() {
        Surface(modifier = Modifier.fillMaxSize()) {
            MainRoute()
        }
    }

    @Composable
    private fun MainRoute() {
        HomeRoute(
            viewModel = viewModel,
            onUserInteraction = { scheduleHide(1_500L) },
            onUiReady = {
                Log.i(TAG, "HomeRoute.onUiReady")
                scheduleUsbProbe()
            },
        )
    }

    /**
     * Works only while the manifest names App as the application class; otherwise the cast throws
     * ClassCastException.
     */
    private fun appGraph() = (application as App).appGraph

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "MainActivity.onCreate action=${intent?.action}")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        configureWindow()
        setContent {
            MainScreen()
        }
        handleIntent(intent)
        // Posted so the insets controller acts once the decor view is attached.
        window.decorView.post { scheduleHide(0L) }
        scheduleUsbProbe()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.i(TAG, "MainActivity.onNewIntent action=${intent.action}")
        handleIntent(intent)
        // Only attach actions trigger a probe here; detach actions delivered as intents are
        // ignored.
        when (intent.action) {
            UsbManager.ACTION_USB_ACCESSORY_ATTACHED,
            UsbManager.ACTION_USB_DEVICE_ATTACHED,
            -> scheduleUsbProbe()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "MainActivity.onResume")
        scheduleHide(0L)
        // Repeated probes from onCreate, onStart and onResume are harmless, because the gate
        // blocks a duplicate permission request.
        scheduleUsbProbe()
    }

    override fun onStart() {
        super.onStart()
        Log.i(TAG, "MainActivity.onStart")
        // Skips a second onStart without an onStop between, since onStop resets the flag.
        if (receiverRegistered) {
            return
        }
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
            addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        // RECEIVER_NOT_EXPORTED, available from Android 13, keeps other apps from sending these
        // actions to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(usbReceiver, filter)
        }
        receiverRegistered = true
        scheduleUsbProbe()
    }

    override fun onStop() {
        if (receiverRegistered) {
            // runCatching swallows the IllegalArgumentException thrown if the receiver is not
            // registered.
            runCatching { unregisterReceiver(usbReceiver) }
            receiverRegistered = false
        }
        super.onStop()
        // Bars become visible once stopped; onResume and regained focus hide them again.
        showSystemBars()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            scheduleHide(0L)
        }
    }

    /**
     * Both keys are consumed on down and up events, so the system does not handle them, but the
     * facade is called only on ACTION_DOWN.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_CAMERA,
            -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    appGraph().djiFacadeRef.onPrimaryKeyPressed()
                    scheduleHide(1_500L)
                }
                true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    appGraph().djiFacadeRef.onVolumeDownPressed()
                    scheduleHide(1_500L)
                }
                true
            }
            else -> super.dispatchKeyEvent(event)
        }
    }

    private fun configureWindow() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = false
        // Swipe shows bars only transiently, and the next scheduleHide hides them again.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun showSystemBars() {
        WindowCompat.getInsetsController(window, window.decorView)
            .show(WindowInsetsCompat.Type.systemBars())
    }

    private fun scheduleHide(afterMs: Long = 2_000L) {
        // Example: touches at 0 ms and 1,000 ms leave one job, which hides the bars at 2,500 ms.
        hideJob?.cancel()
        // lifecycleScope cancels the job when the activity is destroyed, so the window is not
        // touched afterward.
        hideJob = lifecycleScope.launch {
            delay(afterMs)
            WindowCompat.getInsetsController(window, window.decorView)
                .hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    private fun handleIntent(intent: Intent?) {
        if (intent?.action != Intent.ACTION_VIEW) {
            return
        }
        val uri = intent.data ?: return
        // One URI can set both flows if both parsers accept it.
        parseLicenseUri(uri)?.let { deepLinkFlow.value = it }
        parseDiagnosticUri(uri)?.let { commandFlow.value = it }
    }

    private fun scheduleUsbProbe() {
        // Each call posts its own runnable, so several calls in a row run several probes after the
        // current callback.
        window.decorView.post {
            probeUsb()
        }
    }

    private fun probeUsb() {
        // Without a UsbManager nothing is reported, and the facade keeps its previous state.
        val usbManager = getSystemService(Context.USB_SERVICE) as? UsbManager ?: return
        val snapshot = usbManager.snapshot()
        Log.i(TAG, "USB probe: ${snapshot.summaryText} | sdk=${appGraph().djiFacadeRef.sdkVersion()}")

        if (!snapshot.isPresent) {
            ProcessingGate.release()
            appGraph().djiFacadeRef.applyUsbState(
                targetConnected = false,
                hasPermission = false,
                statusText = "resume ${snapshot.summaryText}",
            )
            return
        }

        appGraph().djiFacadeRef.applyUsbState(
            targetConnected = true,
            hasPermission = snapshot.hasPermission,
            statusText = "resume ${snapshot.summaryText}",
        )

        // Permission is already granted, so no request is pending and the gate can be released.
        if (snapshot.hasPermission) {
            ProcessingGate.release()
            return
        }

        // A failed acquire means an earlier request is still unanswered, so no second dialog is
        // shown.
        if (!ProcessingGate.tryAcquire()) {
            Log.i(TAG, "USB permission already requested, waiting for callback")
            return
        }

        val permissionIntent = Intent(this, UsbPermissionReceiver::class.java).apply {
            action = UsbPermissionReceiver.ACTION_USB_PERMISSION
        }

        // The system adds the permission result extras, so the intent has to stay mutable on S and above.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            0
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        val pendingIntent = PendingIntent.getBroadcast(this, 0, permissionIntent, flags)

        runCatching {
            // An accessory is preferred when both are present; the else branch throws, so the
            // failure path releases the gate.
            when {
                snapshot.accessoryRef != null -> usbManager.requestPermission(snapshot.accessoryRef, pendingIntent)
                snapshot.deviceRef != null -> usbManager.requestPermission(snapshot.deviceRef, pendingIntent)
                else -> throw IllegalStateException("No USB target available")
            }
        }.onSuccess {
            Log.i(TAG, "USB permission request sent: ${snapshot.summaryText}")
        }.onFailure { error ->
            ProcessingGate.release()
            // The gate was released just above, so a later probe can retry the request.
            Log.e(TAG, "USB permission request failed: ${error.message}", error)
        }
    }

    companion object {
        const val TAG = "DjiBridgeV5"
    }
}
