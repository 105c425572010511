package com.talralor.minifollow

import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice

/**
 * When both are present, hasPermissionAlias reflects the accessory, not the device.
 */
data class UsbConnectionSnapshot(
    val accessoryRef: UsbAccessory?,
    val deviceRef: UsbDevice?,
    val isPresentAlias: Boolean,
    val hasPermissionAlias: Boolean,
    val summaryText: String
)
