/*
 * Subclasses give a view-model class and a layout id. onCreate gets the view model before
 * onCreateView inflates the layout, so viewModel is ready when the view is built.
 */
package cn.priravan.loc.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.ixbenex.lovers.ui.BaseViewModel

/**
 * A fragment whose view is a data-binding layout; the binding follows the view's lifecycle.
 */
abstract class BaseBindingFragment<VM : BaseViewModel, B : ViewDataBinding> : Fragment() {

    protected lateinit var viewModel: VM

    protected lateinit var viewBinding: B

    abstract fun getViewModelClass(): Class<VM>

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance comes back after the fragment is
        // recreated.
        viewModel = ViewModelProvider(this).get(getViewModelClass())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        viewBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        viewBinding.lifecycleOwner = viewLifecycleOwner
        return viewBinding.root
    }
}
