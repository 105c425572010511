/*
 * Bundles the follow controller's strings, providers and sinks, with the vehicle defaulting to
 * DjiVehicle and tracing to AnalyticsTraceSink.
 */
package com.talralor.minifollow.ui.follow.control

data class FollowControlDependencies(
    val strings: FollowControlStrings,
    val providers: FollowControlProviders,
    val sinks: FollowControlSinks,
    val vehicle: VirtualStickController = DjiVehicle,
    val traceSink: FollowEventLogger = AnalyticsTraceSink
)
