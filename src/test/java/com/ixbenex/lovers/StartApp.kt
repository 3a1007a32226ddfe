package com.ixbenex.lovers

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import com.ixbenex.lovers.helper.AppSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The README's start command: starts the backend stand-in, then the app as Android does
 * (Application, then the manifest's launcher activity) in Robolectric. A fresh install has no
 * login, so the login screen opens with the privacy policy; the user agrees and logs in, the main
 * screen opens and the device reports one position fix. What the screen shows at both steps is
 * saved under target/. Surefire's default name patterns leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private fun save(activity: Activity, name: String) {
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            it.draw(canvas)
        }
        val file = File("target/$name").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $file")
    }

    private fun startNext(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    @Test
    fun start() {
        val server = startBackend()
        try {
            launchApp()
            val login = startNext()
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
            save(login, "screen-login.png")

            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvPositive).performClick()
            login.findViewById<EditText>(R.id.etPhone).setText("13800000001")
            login.findViewById<EditText>(R.id.etCode).setText("1234")
            login.findViewById<View>(R.id.btnLogin).performClick()
            runMainUntil { login.isFinishing }

            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            val main = launchApp().get()
            runMainUntil { AppSettings.getAppConfig() != null }
            deviceFix(31.2304, 121.4737)
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
            save(main, "screen.png")
        } finally {
            server.stop()
        }
    }
}
