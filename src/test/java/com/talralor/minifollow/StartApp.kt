package com.talralor.minifollow

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.android.internal.policy.DecorView
import dji.v5.manager.datacenter.MediaDataCenter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Starts the app the way a user does (App, then the launcher MainActivity), runs it for a few
 * seconds and reports what its windows and toasts show. Not a test: run it on its own, see README.
 * System properties: start.uri (a deep link handed to the activity), start.image (an image the
 * stand-in aircraft's camera streams as NV21 frames), start.seconds (default 5),
 * start.screenshot (PNG path, default target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
class StartApp {
    @Test
    fun run() {
        val uri = System.getProperty("start.uri")?.takeIf { it.isNotBlank() }
        val image = System.getProperty("start.image")?.takeIf { it.isNotBlank() }
        val seconds = System.getProperty("start.seconds")?.toLongOrNull() ?: 5L
        val screenshot = File(System.getProperty("start.screenshot") ?: "target/start.png")

        val intent = uri?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val frame = image?.let { path ->
            val bytes = File(path).readBytes()
            nv21Of(BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("cannot read image $path"))
        }
        val stream = MediaDataCenter.getInstance().cameraStreamManager
        // 10 steps a second: the main looper's clock and the tracker's own thread both advance.
        repeat((seconds * 10).toInt()) {
            frame?.let { (data, width, height) -> stream.feedNv21Frame(data, width, height) }
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }

        // Every open window, the activity's first, then its dialogs and menus.
        val windows = listOf(activity.window.decorView) + WindowManagerGlobal.getInstance().windowViews
            .filter { it.isAttachedToWindow && it !== activity.window.decorView }
        for ((index, window) in windows.withIndex()) {
            println(if (index == 0) "window: activity" else "window: ${if (window is DecorView) "dialog" else "menu"}")
            val root = composeRoot(window) ?: continue
            for (node in all(root.semanticsOwner.rootSemanticsNode)) {
                val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
                val description = node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
                val clickable = node.config.getOrNull(SemanticsActions.OnClick) != null
                if (texts.isEmpty() && description.isEmpty() && !clickable) continue
                val kind = if (clickable) "control" else "text"
                println("$kind: ${(texts + description).joinToString(" / ")}")
            }
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }

        // The activity's window as the screen shows it, then each other window's root view drawn
        // over it where its layout params place it (and the dim a dialog casts behind it).
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        val canvas = Canvas(bitmap)
        for (window in windows.drop(1)) {
            val params = window.layoutParams as WindowManager.LayoutParams
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val place = Rect()
            Gravity.apply(params.gravity, window.width, window.height, Rect(0, 0, view.width, view.height), params.x, params.y, place)
            canvas.save()
            canvas.translate(place.left.toFloat(), place.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        screenshot.absoluteFile.parentFile?.mkdirs()
        screenshot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${screenshot.absolutePath}")
    }

    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) }
        }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /** The image as one NV21 frame of even size: BT.601 luma, then the interleaved V/U plane. */
    private fun nv21Of(bitmap: Bitmap): Triple<ByteArray, Int, Int> {
        val w = bitmap.width and 1.inv()
        val h = bitmap.height and 1.inv()
        val argb = IntArray(w * h)
        bitmap.getPixels(argb, 0, w, 0, 0, w, h)
        val out = ByteArray(w * h * 3 / 2)
        for (y in 0 until h) for (x in 0 until w) {
            val c = argb[y * w + x]
            val r = Color.red(c)
            val g = Color.green(c)
            val b = Color.blue(c)
            out[y * w + x] = ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).coerceIn(0, 255).toByte()
            if (y % 2 == 0 && x % 2 == 0) {
                val i = w * h + (y / 2) * w + x
                out[i] = ((112 * r - 94 * g - 18 * b + 128 shr 8) + 128).coerceIn(0, 255).toByte()
                out[i + 1] = ((-38 * r - 74 * g + 112 * b + 128 shr 8) + 128).coerceIn(0, 255).toByte()
            }
        }
        return Triple(out, w, h)
    }
}
