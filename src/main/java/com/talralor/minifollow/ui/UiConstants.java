/*
 * Declares a final class with no members, so it cannot be extended.
 */
package com.talralor.minifollow.ui;

public final class UiConstants {}
