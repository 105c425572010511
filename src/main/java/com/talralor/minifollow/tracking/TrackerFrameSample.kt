/*
 * Pairs a person box with the input size; the frame size defaults to it.
 */
package com.talralor.minifollow.tracking

data class TrackerFrameSample(
    val person: PersonBox,
    val inputWidth: Int,
    val inputHeight: Int,
    val frameWidth: Int = inputWidth,
    val frameHeight: Int = inputHeight,
)
