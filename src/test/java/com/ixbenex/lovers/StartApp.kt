package com.ixbenex.lovers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import com.ixbenex.lovers.helper.AppSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command: starts the backend stand-in, then the app as Android does
 * (Application, then the manifest's launcher activity) in Robolectric, lets the device report one
 * position fix, and saves what the screen shows to target/screen.png. Surefire's default name
 * patterns leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = startBackend()
        try {
            val activity = launchApp().get()
            runMainUntil { AppSettings.getAppConfig() != null }
            deviceFix(31.2304, 121.4737)
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))

            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val file = File("target/screen.png").absoluteFile
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to $file")
        } finally {
            server.stop()
        }
    }
}
