/*
 * Bundles the Android context with the gateways the app uses; every gateway defaults to a shared
 * instance, so normally only appContext is passed, and copy() can swap one.
 */
package app.bridge

import android.content.Context

data class AppGraph(
    val appContext: Context,
    val djiFacadeRef: DjiFacade = AppServices.INSTANCE,
    val trackingSettings: TrackingSettings = DefaultTrackingSettings.INSTANCE,
    val followRuntime: FollowControlFactory = FollowRuntimeImpl,
    val traceWriter: AnalyticsTracker = TelemetryBridge,
    val licenseGateway: LicenseGateway = AppServicesBridge,
    val updateGateway: DownloadHelper = UpdateBridge
)
