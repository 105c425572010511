/*
 * Flight composables: a hold-to-send button, a metre stepper, and the panel. The panel polls the
 * DJI status every half second, mirrors the gimbal attitude listener into flows, and sends flight,
 * gimbal and settings commands through the facade. Every command outcome goes through report into
 * one result line. The battery banner is dismissed per warning level, and take-off and landing
 * need a one-second hold.
 */
package com.talralor.minifollow.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.bridge.LocalAppGraph
import com.talralor.minifollow.R
import com.talralor.minifollow.dji.DjiBridge
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

/** How long take-off and landing must be held before the command is sent. */
private const val FLIGHT_HOLD_MS = 1_000L

/** Sends action once the control has been held FLIGHT_HOLD_MS; letting go earlier sends nothing. */
@Composable
private fun FlightHoldButton(pressing: MutableState<Boolean>, @StringRes label: Int, action: () -> Unit) {
    // The effect restarts on each change of pressing.value, and a release cancels the delay that
    // is running. An unbroken hold fires action once, because nothing relaunches the effect while
    // the control stays held.
    LaunchedEffect(pressing.value) {
        if (pressing.value) {
            delay(FLIGHT_HOLD_MS)
            action()
        }
    }
    // pointerInput is keyed on the state object, so the press detection keeps running across
    // recompositions while only the background follows the press.
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(if (pressing.value) Color(0xFFFFC107) else Color(0xCC000000))
            .pointerInput(pressing) { detectFlightPress(pressing) }
            .padding(horizontal = 20.dp, vertical = 12.dp),
    ) {
        Text(stringResource(label), color = Color.White)
    }
}

/** A flight setting in metres, stepped up or down by step. */
@Composable
private fun MetreStepper(@StringRes label: Int, value: Int?, step: Int, onSet: (String, Int) -> Unit) {
    val text = stringResource(label)
    Row {
        Text(stringResource(R.string.flight_setting_value, text, value ?: "-"), color = Color.White)
        // Stepping down stops at 0, and an unknown value counts as 0. With value 30 and step 10,
        // "−" sends 20 and "+" sends 40; with no value, they send 0 and 10.
        Choice("−", false) { onSet(text, ((value ?: 0) - step).coerceAtLeast(0)) }
        Choice("+", false) { onSet(text, (value ?: 0) + step) }
    }
}

/**
 * String.format uses the default locale here, so the decimal separator can be a comma.
 */
private fun Float?.oneDecimal(): String = this?.let { String.format("%.1f", it) } ?: "-"

/**
 * Flight and gimbal: the telemetry line with the battery and GPS banners, take-off and landing held
 * to send, cancel and force landing, the flight settings, and the gimbal pitch with its attitude.
 */
@Composable
internal fun HomeFlightControls(modifier: Modifier = Modifier) {
    val facade = LocalAppGraph.current.djiFacadeRef
    val flight = facade.flightControl
    val status = facade.status
    val gimbal = facade.gimbal
    val context = LocalContext.current
    var snapshot by remember { mutableStateOf<DjiBridge.DjiStatusSnapshot?>(null) }
    var result by remember { mutableStateOf("") }
    // This holds the warning level the user dismissed; 0 means nothing has been dismissed.
    var batteryDismissed by remember { mutableIntStateOf(0) }
    var settingsOpen by remember { mutableStateOf(false) }
    // The profile is seeded once from status. After that it changes only when setMiniFlightProfile
    // reports success.
    var profile by remember { mutableStateOf(status.miniFlightProfile) }
    var pitchTarget by remember { mutableFloatStateOf(0f) }
    val takeOffPressing = remember { mutableStateOf(false) }
    val landPressing = remember { mutableStateOf(false) }
    val pitch = remember { MutableStateFlow(0f) }
    val roll = remember { MutableStateFlow(0f) }
    val yaw = remember { MutableStateFlow(0f) }
    val pitchSpeed = remember { MutableStateFlow(0f) }
    // report(label) returns a callback, so each command carries its own label into the result
    // line.
    val report = { label: String -> { ok: Boolean, message: String -> result = context.commandResult(label, ok, message) } }

    // Polls every 500 ms for as long as the panel is composed. A different status object restarts
    // the loop.
    LaunchedEffect(status) {
        while (true) {
            snapshot = loadDjiSnapshot(status)
            delay(500L)
        }
    }
    DisposableEffect(gimbal) {
        gimbal.setGimbalAttitudeListener { p, r, y, speed -> pitch.value = p; roll.value = r; yaw.value = y; pitchSpeed.value = speed }
        // ResetFlowValuesEffect is the DisposableEffect's result, so its disposal runs when the
        // gimbal changes or the panel leaves composition.
        ResetFlowValuesEffect(gimbal, pitch, roll, yaw, pitchSpeed)
    }
    val snap = snapshot
    val warning = snap?.warningLevel ?: 0
    // A dismissed banner comes back when the warning gets worse, or after it has cleared.
    LaunchedEffect(warning) { if (warning < batteryDismissed) batteryDismissed = warning }

    Column(modifier.widthIn(max = 360.dp).padding(12.dp), Arrangement.spacedBy(6.dp)) {
        if (snap != null) {
            Text(
                stringResource(
                    R.string.flight_telemetry, snap.batteryLevel?.toInt() ?: "-", snap.satelliteCount ?: "-",
                    snap.altitude.oneDecimal(), snap.speed.oneDecimal(), snap.rcSignalLevel ?: "-", snap.compassStatus.name,
                ),
                color = Color.White,
            )
        }
        // Level 2 and above is critical and red; level 1 is low and yellow.
        if (warning > batteryDismissed) {
            BatteryAlertBanner(
                title = stringResource(if (warning >= 2) R.string.battery_critical_title else R.string.battery_low_title),
                lines = listOf(stringResource(R.string.battery_level, snap?.batteryLevel?.toInt() ?: "-"), stringResource(R.string.battery_land_soon)),
                color = if (warning >= 2) Color(0xFFF44336) else Color(0xFFFFC107),
                onDismiss = { batteryDismissed = warning },
            )
        }
        // The banner shows only for WEAK or NONE. Both comparisons fail on a null snap, so snap is
        // non-null inside.
        if (snap?.gpsStatus == DjiBridge.ConnectionState.WEAK || snap?.gpsStatus == DjiBridge.ConnectionState.NONE) {
            GpsMarqueeBanner(stringResource(R.string.gps_weak, snap.satelliteCount ?: 0))
        }
        // The landing controls replace take-off while flying. Before the first snapshot arrives,
        // take-off is shown.
        if (snap?.isFlying == true) {
            FlightHoldButton(landPressing, R.string.flight_hold_land) { flight.startAutoLanding(report(context.getString(R.string.flight_landing))) }
            Row {
                val cancel = stringResource(R.string.flight_cancel_landing)
                val force = stringResource(R.string.flight_force_landing)
                Choice(cancel, false) { flight.cancelAutoLanding(report(cancel)) }
                Choice(force, false) { flight.forceLanding(report(force)) }
            }
        } else {
            FlightHoldButton(takeOffPressing, R.string.flight_hold_takeoff) { flight.startAutoTakeoff(report(context.getString(R.string.flight_takeoff))) }
        }
        if (result.isNotEmpty()) Text(result, color = Color.White)
        Text(
            stringResource(R.string.gimbal_attitude, pitch.collectAsState().value, roll.collectAsState().value, yaw.collectAsState().value),
            color = Color.White,
        )
        // The first callback only moves the local target. The trailing one sends pitchTarget, held
        // between -90 and 0 degrees, to the gimbal.
        ThumbSlider(pitchTarget, -90f..0f, { pitchTarget = it }) { gimbal.setGimbalPitch(pitchTarget) }
        Choice(stringResource(R.string.flight_settings), settingsOpen) { settingsOpen = !settingsOpen }
        if (settingsOpen) {
            // The altitudes step by 10 m and the distance by 100 m. Each result line is labelled
            // with the setting's name.
            MetreStepper(R.string.flight_go_home_altitude, snap?.goHomeAltitude, 10) { label, metres -> flight.setGoHomeAltitude(metres, report(label)) }
            MetreStepper(R.string.flight_max_altitude, snap?.maxFlightAltitude, 10) { label, metres -> flight.setMaxFlightAltitude(metres, report(label)) }
            MetreStepper(R.string.flight_max_distance, snap?.maxFlightDistance, 100) { label, metres -> flight.setMaxFlightDistance(true, metres, report(label)) }
            val home = stringResource(R.string.flight_refresh_home)
            Choice(home, false) { flight.refreshHomePointToAircraft(report(home)) }
            Row {
                val label = stringResource(R.string.flight_profile)
                for (each in DjiBridge.FlightProfile.values()) {
                    // profile changes only on success, so the highlighted choice follows the last
                    // profile the aircraft accepted. A failure leaves the highlight where it was
                    // and reports the message.
                    Choice(each.name, profile == each) { flight.setMiniFlightProfile(each) { ok, message -> if (ok) profile = each; report(label)(ok, message) } }
                }
            }
        }
    }
}
