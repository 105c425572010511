/*
 * Holds a raw YUV buffer with its offset, size, stride and capture time.
 */
package camera.preview

data class PreviewRawYuvFrame(
    val data: ByteArray,
    val offset: Int,
    val width: Int,
    val height: Int,
    val rowStride: Int,
    val capturedAtNs: Long
)
