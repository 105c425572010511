/*
 * Holds one reading of the USB link: the accessory or device chosen, presence, permission and
 * summary text.
 */
package com.talralor.minifollow

import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice

data class UsbConnectionSnapshot(
    val accessoryRef: UsbAccessory?,
    val deviceRef: UsbDevice?,
    val isPresent: Boolean,
    val hasPermission: Boolean,
    val summaryText: String
)
