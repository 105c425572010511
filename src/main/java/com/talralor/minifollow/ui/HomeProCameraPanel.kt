/*
 * Builds the pro camera panel from a CameraControl. One effect per camera loads the supported
 * values and the current settings into local state, and later answers come back through the
 * camera's callbacks. Each control calls a camera setter whose callback gives ok, the value now in
 * force and a message. Local state takes that value, in most cases only when ok, and report
 * receives the control's label with ok and the message. ISO, shutter and EV use SnapCarousel,
 * whose collectors act when a scroll stops, and video profile changes go through a pending state
 * until the camera answers.
 */
package com.talralor.minifollow.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.bridge.CameraControl
import com.talralor.minifollow.R
import dji.common.camera.SettingsDefinitions.PhotoFileFormat
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import video.options.VideoProfileSelection
import video.options.VideoResolutionOption
import video.options.frameRateToString
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The carousel is three items wide with one item's width of padding on each side, so the first and
 * last items can also sit in the middle slot.
 */
private val CAROUSEL_ITEM_WIDTH = 64.dp
private val CAROUSEL_ITEM_HEIGHT = 36.dp

/** A slider with the home screen's thumb. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ThumbSlider(value: Float, range: ClosedFloatingPointRange<Float>, onValueChange: (Float) -> Unit, onDone: () -> Unit) {
    // onValueChange fires on every drag step and onDone once on release. The panel only moves
    // local state on drag and calls the camera in onDone, so one drag sends one set.
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.width(220.dp),
        onValueChangeFinished = onDone,
        thumb = HomeScreenComposableSingletons.sliderStateContent,
        valueRange = range,
    )
}

/**
 * Three items wide, the centred one is the chosen one: a scroll or fling snaps to an item, and when
 * the scroll ends the collector reports the centred item. valueIndex scrolls it from outside.
 */
@Composable
private fun SnapCarousel(labels: List<String>, valueIndex: Int, collector: (State<Int>) -> FlowCollector<Boolean>) {
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val centred = remember { derivedStateOf { listState.firstVisibleItemIndex } }
    // drop(1) skips the value that snapshotFlow emits on start, so the collector sees only real
    // changes of scroll state. A new list restarts the collection with a new collector.
    LaunchedEffect(labels) { snapshotFlow { listState.isScrollInProgress }.drop(1).collect(collector(centred)) }
    // An index of -1, meaning the current value is not in the list, leaves the scroll where it is.
    LaunchedEffect(labels, valueIndex) { if (valueIndex >= 0) scrollToExternalIndex(listState, valueIndex) }
    LazyRow(
        Modifier.width(CAROUSEL_ITEM_WIDTH * 3),
        listState,
        PaddingValues(horizontal = CAROUSEL_ITEM_WIDTH),
        flingBehavior = rememberSnapFlingBehavior(listState),
    ) {
        items(labels.size) { CarouselItemContent(it, labels, CAROUSEL_ITEM_WIDTH, CAROUSEL_ITEM_HEIGHT, labels, scope, listState, centred, Color(0xFFFFC107)) }
    }
}

/**
 * The pro camera settings: exposure mode, ISO, shutter and EV carousels, white balance, focus,
 * digital zoom, video profile and photo format, with the camera's name and firmware.
 */
@Composable
internal fun HomeProCameraPanel(camera: CameraControl, ev: MutableFloatState, report: (String, Boolean, String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var info by remember { mutableStateOf("") }
    var isoValues by remember { mutableStateOf(emptyList<String>()) }
    var shutterValues by remember { mutableStateOf(emptyList<String>()) }
    var evValues by remember { mutableStateOf(emptyList<Float>()) }
    val iso = remember { mutableStateOf("") }
    val shutter = remember { mutableStateOf("") }
    val wbAuto = remember { mutableStateOf(true) }
    // Read synchronously at first composition; kelvin starts at the range's low end until the
    // first refresh reads the real value.
    val wbRange = remember { mutableStateOf(camera.getWhiteBalanceKelvinRange()) }
    val wbKelvin = remember { mutableIntStateOf(wbRange.value.first) }
    var manualFocus by remember { mutableStateOf(false) }
    var focusRange by remember { mutableStateOf(0..0) }
    var focusRing by remember { mutableIntStateOf(0) }
    var zoom by remember { mutableDoubleStateOf(1.0) }
    var videoOptions by remember { mutableStateOf(emptyList<VideoResolutionOption>()) }
    var video by remember { mutableStateOf<VideoProfileSelection?>(null) }
    var pendingVideo by remember { mutableStateOf<PendingVideoProfile?>(null) }
    var photoFormat by remember { mutableStateOf<PhotoFileFormat?>(null) }
    val isoLabel = stringResource(R.string.pro_iso)
    val shutterLabel = stringResource(R.string.pro_shutter)
    val evLabel = stringResource(R.string.pro_ev)
    // rememberUpdatedState lets collectors built once inside SnapCarousel call the latest handler.
    // ISO, shutter and EV take the camera's value only when ok, but report on every answer.
    val onIso = rememberUpdatedState { value: String -> camera.setManualIso(value) { ok, now, message -> if (ok) iso.value = now; report(isoLabel, ok, message) } }
    val onShutter = rememberUpdatedState { value: String -> camera.setManualShutter(value) { ok, now, message -> if (ok) shutter.value = now; report(shutterLabel, ok, message) } }
    val onEv = rememberUpdatedState { value: Float -> camera.setExposureCompensation(value) { ok, now, message -> if (ok) ev.floatValue = now; report(evLabel, ok, message) } }

    // Runs once per camera. White balance is refreshed in a child coroutine so that the loads
    // after it do not wait for it. Unknown values fall back: manual focus off, the focus ring at
    // its range's start, and zoom at 1.0.
    LaunchedEffect(camera) {
        launch { refreshProWhiteBalance(camera, wbAuto, wbRange, wbKelvin) }
        info = context.getString(R.string.pro_camera_info, cameraName(camera) ?: "-", firmwareVersion(camera) ?: "-")
        isoValues = supportedIsoValues(camera)
        shutterValues = supportedShutterSpeeds(camera)
        evValues = camera.getSupportedExposureCompensations()
        exposureCompensation(camera)?.let { ev.floatValue = it }
        manualFocus = isManualFocusEnabled(camera) ?: false
        focusRange = focusRingRange(camera)
        focusRing = focusRingValue(camera) ?: focusRange.first
        zoom = digitalZoomFactor(camera) ?: 1.0
        videoOptions = camera.getSupportedVideoProfiles(null)
        // The shown video profile follows only the listener's ok reports.
        camera.addVideoProfileListener { ok, resolution, frameRate, _ -> if (ok) video = VideoProfileSelection(resolution, frameRate) }
        camera.getPhotoFileFormat { ok, format, _ -> if (ok) photoFormat = format }
    }
    // A picked profile stays shown as chosen until the camera has answered.
    LaunchedEffect(pendingVideo) {
        // Until the camera answers, the chosen chip shows the pending selection.
        val pending = pendingVideo ?: return@LaunchedEffect
        camera.setVideoProfile(pending.selection.resolution, pending.selection.frameRate) { ok, message ->
            if (ok) video = pending.selection
            report(context.getString(R.string.pro_video_profile), ok, message)
            // Clearing the pending profile reruns this effect, which returns at once on null.
            pendingVideo = null
        }
    }

    // At most 320 dp tall; the content scrolls beyond that.
    Column(
        Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState()).background(Color(0xCC000000)).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(info, color = Color.White)
        Row {
            // Both exposure buttons are always drawn unselected; the mode is changed in a
            // coroutine.
            Choice(stringResource(R.string.pro_exposure_program), false) { scope.launch { enterProgramExposure(camera) } }
            Choice(stringResource(R.string.pro_exposure_manual), false) { scope.launch { enterManualExposure(camera) } }
        }
        if (isoValues.isNotEmpty()) {
            Text(isoLabel, color = Color.White)
            SnapCarousel(isoValues, isoValues.indexOf(iso.value)) { ProCameraCarouselSnapCollector<String>(isoValues, it, iso, onIso) }
        }
        if (shutterValues.isNotEmpty()) {
            Text(shutterLabel, color = Color.White)
            SnapCarousel(shutterValues, shutterValues.indexOf(shutter.value)) { ProCameraCarouselSnapCollector<String>(shutterValues, it, shutter, onShutter) }
        }
        if (evValues.isNotEmpty()) {
            Text(evLabel, color = Color.White)
            // Labels use a sign, one decimal and the US locale, so the decimal point is a dot: 0.7
            // gives "+0.7". The current EV is matched within 0.05, so a float such as 0.6999 still
            // finds the 0.7 item.
            SnapCarousel(evValues.map { String.format(Locale.US, "%+.1f", it) }, evValues.indexOfFirst { kotlin.math.abs(it - ev.floatValue) < 0.05f }) {
                EvSelectorSnapCollector<Float>(evValues, it, ev, onEv)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.pro_wb_auto), color = Color.White)
            // After switching, the auto flag, range and kelvin are read back from the camera
            // instead of trusting the switch.
            Switch(wbAuto.value, { on -> scope.launch { setWhiteBalanceAuto(camera, on); refreshProWhiteBalance(camera, wbAuto, wbRange, wbKelvin) } })
        }
        if (!wbAuto.value) {
            Text(stringResource(R.string.pro_wb_kelvin, wbKelvin.intValue), color = Color.White)
            // Dragging only moves the local kelvin, rounded to an int. The camera is set on
            // release, and the panel refreshes from the camera afterwards whether or not the set
            // was ok.
            ThumbSlider(wbKelvin.intValue.toFloat(), wbRange.value.first.toFloat()..wbRange.value.last.toFloat(), { wbKelvin.intValue = it.roundToInt() }) {
                camera.setWhiteBalanceKelvin(wbKelvin.intValue) { ok, _, message ->
                    report(context.getString(R.string.pro_wb_kelvin, wbKelvin.intValue), ok, message)
                    scope.launch { refreshProWhiteBalance(camera, wbAuto, wbRange, wbKelvin) }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            val label = stringResource(R.string.pro_manual_focus)
            Text(label, color = Color.White)
            // Takes the camera's value even when the set failed, so the switch shows the camera's
            // actual state.
            Switch(manualFocus, { on -> camera.setManualFocusEnabled(on) { ok, now, message -> manualFocus = now; report(label, ok, message) } })
        }
        // The default range 0..0, or any range of a single value, hides the ring slider.
        if (manualFocus && focusRange.last > focusRange.first) {
            Text(stringResource(R.string.pro_focus_ring, focusRing), color = Color.White)
            ThumbSlider(focusRing.toFloat(), focusRange.first.toFloat()..focusRange.last.toFloat(), { focusRing = it.roundToInt() }) {
                // The ring takes the camera's value even when the set failed.
                camera.setFocusRingValue(focusRing) { ok, now, message -> focusRing = now; report(context.getString(R.string.pro_focus_ring, now), ok, message) }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.pro_zoom, zoom), color = Color.White)
            // Steps of 0.5 with a floor of 1.0: from 1.0 the minus button asks for 0.5, which is
            // coerced to 1.0. The shown zoom is whatever value the camera reports back.
            for ((sign, step) in listOf("−" to -0.5, "+" to 0.5)) {
                Choice(sign, false) {
                    camera.setDigitalZoomFactor((zoom + step).coerceAtLeast(1.0)) { ok, now, message -> zoom = now; report(context.getString(R.string.pro_zoom, now), ok, message) }
                }
            }
        }
        if (videoOptions.isNotEmpty()) Text(stringResource(R.string.pro_video_profile), color = Color.White)
        for (option in videoOptions) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(option.label, color = Color.White)
                for (frameRate in option.frameRates) {
                    val selection = VideoProfileSelection(option.resolution, frameRate)
                    // The chip is marked selected against the pending selection if there is one,
                    // or else against the current profile. Tapping it sets the pending profile,
                    // which starts the set effect.
                    Choice(frameRate.frameRateToString(), (pendingVideo?.selection ?: video) == selection) { pendingVideo = PendingVideoProfile(selection) }
                }
            }
        }
        Text(stringResource(R.string.pro_photo_format), color = Color.White)
        Row {
            val label = stringResource(R.string.pro_photo_format)
            // Every format value gets a chip. None is selected until the camera has reported its
            // format.
            for (format in PhotoFileFormat.values()) {
                Choice(format.name, photoFormat == format) { camera.setPhotoFileFormat(format) { ok, message -> if (ok) photoFormat = format; report(label, ok, message) } }
            }
        }
    }
}
