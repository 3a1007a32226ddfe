package com.ixbenex.lovers.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider

/**
 * A screen whose content is the data-binding layout layoutId, with a view model of
 * viewModelClass. The binding follows this screen's lifecycle, so LiveData bound in the layout
 * updates the views while the screen is started.
 */
abstract class BaseBindingActivity<VM : BaseViewModel, B : ViewDataBinding> : AppCompatActivity() {
    abstract val layoutId: Int
    abstract val viewModelClass: Class<VM>
    abstract val isToolbarHidden: Boolean
    abstract val isStatusBarEnabled: Boolean

    lateinit var binding: B
    lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isToolbarHidden) {
            supportActionBar?.hide()
        }
        if (!isStatusBarEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        binding = DataBindingUtil.setContentView(this, layoutId)
        binding.lifecycleOwner = this
        viewModel = ViewModelProvider(this).get(viewModelClass)
    }
}
