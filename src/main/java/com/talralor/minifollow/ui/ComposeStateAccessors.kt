/*
 * Getters and setters, one per state and purpose, that read or assign the value of the Compose
 * state passed in. Because each write goes to snapshot state, composables that read that state
 * recompose.
 */
package com.talralor.minifollow.ui

import android.graphics.Rect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

// Reads and writes of single Compose states, shared by the home screen's receivers and effects.

internal fun getDownloadId(state: MutableLongState): Long = state.longValue

/**
 * MutableLongState stores the value unboxed through longValue, unlike a MutableState<Long>.
 */
internal fun setDownloadId(state: MutableLongState, value: Long) {
    state.longValue = value
}

internal fun getPendingFileName(state: MutableState<String?>): String? = state.value

internal fun setPendingFileName(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setDownloadActive(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setTextState(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setErrorState(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setPendingRect(state: MutableState<Rect?>, value: Rect?) {
    state.value = value
}

internal fun setSelectionRect(state: MutableState<Rect?>, value: Rect?) {
    state.value = value
}

/**
 * This has the same body as setPendingRect and setSelectionRect.
 */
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

internal fun getWhiteBalanceRange(state: MutableState<IntRange>): IntRange = state.value

/**
 * Any Int is stored as given. The range from getWhiteBalanceRange is not applied here.
 */
internal fun setWhiteBalanceKelvin(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun setWhiteBalanceAuto(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
