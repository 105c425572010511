package com.talralor.minifollow.ui

import android.graphics.Rect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

// Reads and writes of single Compose states, shared by the home screen's receivers and effects.

internal fun getElapsedMillis(state: MutableLongState): Long = state.longValue

internal fun setElapsedMillis2(state: MutableLongState, value: Long) {
    state.longValue = value
}

internal fun getStringValue3(state: MutableState<String?>): String? = state.value

internal fun setStringValue4(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setStateFlag3(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setTextState(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setRectStateValue(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setBoundsState2(state: MutableState<Rect?>, value: Rect?) {
    state.value = value
}

internal fun setRectState4(state: MutableState<Rect?>, value: Rect?) {
    state.value = value
}

internal fun applyRect(state: MutableState<Rect?>, value: Rect?) {
    state.value = value
}

internal fun setProgressState(state: MutableState<Float?>, value: Float?) {
    state.value = value
}

internal fun setResultState(state: MutableState<Any?>, value: Any?) {
    state.value = value
}

internal fun setFlagState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun getProgressValue(state: MutableState<Float>): Float = state.value

internal fun getRangeState2(state: MutableState<IntRange>): IntRange = state.value

internal fun setWhiteBalanceKelvin(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun setWhiteBalanceAuto(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
