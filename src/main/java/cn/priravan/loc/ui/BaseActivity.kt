package cn.priravan.loc.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Hides the title bar and the status bar for screens that say so.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!shouldShowTitleBar()) {
            supportActionBar?.hide()
        }
        if (!shouldShowStatusBar()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    abstract fun shouldShowTitleBar(): Boolean

    abstract fun shouldShowStatusBar(): Boolean
}
