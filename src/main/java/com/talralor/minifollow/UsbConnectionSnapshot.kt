package com.talralor.minifollow

import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice

/**
 * When both are present, hasPermission reflects the accessory, not the device.
 */
data class UsbConnectionSnapshot(
    val accessory: UsbAccessory?,
    val device: UsbDevice?,
    val present: Boolean,
    val hasPermission: Boolean,
    val debugSummary: String
)
