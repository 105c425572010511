/*
 * Handles the USB permission broadcast by reading the accessory or device extras, working out
 * whether hardware is present and permission is held, and logging the result. It forwards the
 * outcome to djiFacadeRef on the application's graph, then calls ProcessingGate.release.
 */
package com.talralor.minifollow

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Parcelable
import android.util.Log

class UsbPermissionReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_USB_PERMISSION = "com.example.minifollow.v2.USB_PERMISSION"
        const val LOG_TAG = "DjiBridgeV5"
    }

    /**
     * On API 33 and above the typed lookup is used; older releases use a safe cast, which gives
     * null when the extra has another type.
     */
    inline fun <reified T : Any> Intent.parcelableExtraCompat(name: String): T? {
        return if (Build.VERSION.SDK_INT >= 33) {
            getParcelableExtra(name, T::class.java)
        } else {
            @Suppress("DEPRECATION")
            getParcelableExtra<Parcelable>(name) as? T
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions return early, before ProcessingGate.release is reached.
        if (intent.action != ACTION_USB_PERMISSION) return
        val manager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
        val accessory = intent.parcelableExtraCompat<UsbAccessory>(UsbManager.EXTRA_ACCESSORY)
        val device = intent.parcelableExtraCompat<UsbDevice>(UsbManager.EXTRA_DEVICE)
        val explicitGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
        // The manager's answer for the accessory comes first, then the device's, then the intent's
        // granted flag. If the manager is null, both lookups yield null and the flag decides.
        val hasPermission = accessory?.let { manager?.hasPermission(it) } ?: device?.let { manager?.hasPermission(it) } ?: explicitGranted
        val snapshot = manager?.snapshot()
        // Prefer the manager's snapshot; otherwise rely on the intent extras.
        val present = snapshot?.isPresent ?: (accessory != null || device != null)
        val source = buildString {
            append("permission")
            snapshot?.summaryText?.takeIf { it.isNotBlank() }?.let { append(" ").append(it) }
        }
        // The raw granted extra is logged beside the computed hasPermission so that any difference
        // between them shows up.
        Log.i(LOG_TAG, "USB permission callback: granted=$explicitGranted present=$present hasPermission=$hasPermission source=$source")
        (context.applicationContext as? App)?.appGraph?.djiFacadeRef?.onPermissionResult(
            present = present,
            hasPermission = hasPermission,
            source = source,
        )
        // The gate is released for every matching broadcast, even when the context is not an App
        // and nothing is forwarded.
        ProcessingGate.release()
    }
}
