package app.bridge

import android.content.Context

/**
 * Only appContext is required; each other dependency defaults to a singleton object, and copy can
 * swap in a single one.
 */
data class AppGraph(
    val appContext: Context,
    val djiFacade: DjiFacade = DjiFacadeImpl,
    val trackingPipeline: TrackingPipeline = TrackingPipelineImpl,
    val followRuntime: FollowRuntime = FollowRuntimeImpl,
    val traceWriter: TraceWriter = TraceWriterImpl,
    val licenseGateway: LicenseGateway = LicenseGatewayImpl,
    val updateGateway: UpdateGateway = UpdateGatewayImpl
)
