/*
 * Carries a preview YUV frame with an analysis region that defaults to the whole frame, plus an
 * optional release callback.
 */
package camera.preview

data class PreviewYuvFrame(
    val data: ByteArray,
    val width: Int,
    val height: Int,
    val rowStride: Int,
    val capturedAtNs: Long,
    val analysisData: ByteArray = data,
    val analysisOffset: Int = 0,
    val analysisWidth: Int = width,
    val analysisHeight: Int = height,
    val analysisRowStride: Int = rowStride,
    val release: (() -> Unit)? = null
)
