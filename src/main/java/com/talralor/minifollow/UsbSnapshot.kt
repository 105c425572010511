/*
 * Reads the USB manager's attached accessory and host-side devices into one UsbConnectionSnapshot,
 * picking at most one of each and checking permission for whichever one wins. The describe helpers
 * build the summary text, and isDjiDevice decides which device is picked when several are
 * attached.
 */
package com.talralor.minifollow

import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

internal fun UsbManager.snapshot(): UsbConnectionSnapshot {
    // The list can be null when nothing is attached; only its first entry is used.
    val accessory = accessoryList?.firstOrNull()
    val devices = deviceList.values.toList()
    // Prefer a device that looks like DJI hardware, else take the first one
    val device = devices.firstOrNull { it.isDjiDevice() } ?: devices.firstOrNull()
    // An attached accessory decides permission even when a device is also present; with neither,
    // permission is false.
    val permission = when {
        accessory != null -> hasPermission(accessory)
        device != null -> hasPermission(device)
        else -> false
    }
    val present = accessory != null || device != null
    val debug = buildString {
        append("accessory=")
        append(accessory?.describe() ?: "none")
        append(" | device=")
        append(device?.describe() ?: "none")
        // Every attached device is listed, not only the chosen one.
        if (devices.isNotEmpty()) {
            append(" | deviceList=")
            append(devices.joinToString(";") { it.describe() })
        }
    }
    return UsbConnectionSnapshot(accessory, device, present, permission, debug)
}

/**
 * Joins the non-null parts with "/"; with none, or only blank text, it reads "unknown".
 */
internal fun UsbAccessory.describe(): String =
    listOfNotNull(manufacturer, model, version)
        .joinToString("/")
        .ifBlank { "unknown" }

/**
 * A nameless device still gives "unknown/unknown" followed by its numeric vendor and product ids.
 */
internal fun UsbDevice.describe(): String =
    "${manufacturerName?.ifBlank { "unknown" } ?: "unknown"}/" +
        "${productName?.ifBlank { "unknown" } ?: "unknown"} vid=$vendorId pid=$productId"

/**
 * Substring matches ignore case, so a product name containing RC or RM anywhere also counts; null
 * names count as empty.
 */
internal fun UsbDevice.isDjiDevice(): Boolean {
    val manufacturer = manufacturerName.orEmpty()
    val product = productName.orEmpty()
    return manufacturer.contains("DJI", ignoreCase = true) ||
        product.contains("DJI", ignoreCase = true) ||
        product.contains("RC", ignoreCase = true) ||
        product.contains("RM", ignoreCase = true)
}
