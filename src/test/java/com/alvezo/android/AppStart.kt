package com.alvezo.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.alvezo.android.view.SplashScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): the stand-in server, then the launcher screen as a user opens the
 * app; the splash delay passes, the screen it leads to is shown, named and saved as a PNG.
 * Not part of `mvn test` (excluded in the pom); run with `-Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        println("Server: " + Backend.server.baseUrl() + "  chat: " + Backend.server.socketUrl())
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Advances the main looper's clock three seconds so the splash screen's delayed start
        // runs. If no activity has been started by then, next is null and the next lines throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<android.app.Activity>
        val screen = Robolectric.buildActivity(type, next).setup().get()
        awaitMain { true }
        val view = screen.window.decorView
        // createBitmap throws on a zero width or height, which a decor view that was never laid
        // out reports, so each side is at least 1.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Creates target/screenshots first so the PNG can be written on a fresh checkout.
        val png = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showing: " + screen.javaClass.simpleName + "  screenshot: " + png.absolutePath)
    }
}
