/*
 * Base layout for views driven by a model of type T, with an image loader, colour scheme and
 * spacings injected through Koin. Setting viewModel hands each new model to the subclass's
 * watcher, and setting it to null clears the watcher and then calls onModelCleared. Setting
 * lifecycleOwner stores the owner and calls onLifecycleOwnerAttached on every change, including a
 * change to null. Subclasses supply watcher and may override the three hooks.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.core.mvi.ModelWatcher
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class AbstractModelView<T : Any> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent, ModelView<T>, LifecycleOwnerAware {

    /**
     * These delegates are lazy, so each resolves from Koin on first access rather than when the
     * view is built.
     */
    val imageLoader: EloImageLoader by inject()
    val colorScheme: ColorScheme by inject()
    val spacings: Spacings by inject()

    private var _viewModel: T? = null
    private var _lifecycleOwner: LifecycleOwner? = null

    abstract val watcher: ModelWatcher<T>

    override var viewModel: T?
        get() = _viewModel
        set(value) {
            if (_viewModel == value) return
            // onModelInit runs before the field is stored and only on a null-to-model change: null
            // then A calls onModelInit(A), but A then B does not.
            if (_viewModel == null && value != null) onModelInit(value)
            _viewModel = value
            // A non-null model is handed to the watcher after the field is set, so the watcher
            // sees the new viewModel.
            value?.let { watcher(it) } ?: run {
                watcher.clear()
                onModelCleared()
            }
        }

    override var lifecycleOwner: LifecycleOwner?
        get() = _lifecycleOwner
        set(value) {
            if (_lifecycleOwner == value) return
            _lifecycleOwner = value
            onLifecycleOwnerAttached(value)
        }

    open fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner?) = Unit
    open fun onModelInit(model: T) = Unit
    open fun onModelCleared() = Unit
}
