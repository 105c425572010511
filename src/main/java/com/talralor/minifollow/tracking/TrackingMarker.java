/*
 * Declares an empty final class with no fields or methods.
 */
package com.talralor.minifollow.tracking;

public final class TrackingMarker {}
