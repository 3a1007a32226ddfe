package com.ixbenex.lovers.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel

/**
 * A view model that can follow its screen's lifecycle once the screen adds it as an observer.
 */
open class BaseViewModel : ViewModel(), DefaultLifecycleObserver
