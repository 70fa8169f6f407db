package com.obledex.app.core.components.textinput

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.LifecycleOwner

import com.obledex.app.core.android.mvvm.DisposableViewController
import com.obledex.app.core.android.view.hideSoftInput
import com.obledex.app.core.android.view.onTextChanged
import com.obledex.app.core.android.view.showSoftInput
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.watch
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.haveContentsChanged
import com.obledex.app.ui.foundation.databinding.TextInputItemBinding

/**
 * View controller for [TextInputItem].
 */
class TextInputItemController(
    context: Context,
    lifecylcleOwner: LifecycleOwner,
    inflater: LayoutInflater
) : DisposableViewController<TextInputItemBinding, TextInputItem>(context) {
    /**
     * Inflated without a parent. The item list attaches the root.
     */
    override val binding = TextInputItemBinding.inflate(inflater, null, false)

    /**
     * Guards against feeding view-side text changes into the item while binding sets the text.
     */
    private var watchForTextChanges = false

    private val watcher = ModelWatcher.Builder<TextInputState>().run {
        watch(TextInputState::isEnabled) { isEnabled ->
            binding.textInputLayout.isEnabled = isEnabled
            binding.editText.isEnabled = isEnabled
        }
        watch(TextInputState::isCounterEnabled) { isCounterEnabled ->
            binding.textInputLayout.isCounterEnabled = isCounterEnabled
        }
        watch(TextInputState::error) {
            binding.textInputLayout.error = it
        }
        watch(TextInputState::text) { text ->
            if (haveContentsChanged(binding.editText.text, text)) {
                // setText fires the text listener, which calls onTextChanged with the same
                // content. That call is then ignored, so the two sides do not loop.
                binding.editText.setText(text)
            }
        }
        build()
    }

    init {
        // onBind only watches state when this owner is set.
        binding.lifecycleOwner = lifecylcleOwner

        // Text changes reach the view model only while watchForTextChanges is on
        binding.editText.onTextChanged { text ->
            if (!watchForTextChanges) return@onTextChanged
            viewModel?.onTextChanged(text?.toString())
        }
        binding.editText.onFocusChanged = { hasFocus ->
            viewModel?.onFocusChanged(hasFocus)
        }
        binding.editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_UNSPECIFIED &&
                actionId != EditorInfo.IME_ACTION_NONE &&
                actionId != EditorInfo.IME_ACTION_NEXT &&
                actionId != EditorInfo.IME_ACTION_PREVIOUS) {
                // The keyboard is hidden for final actions like DONE, GO or SEARCH. For NEXT and
                // PREVIOUS it stays open so focus can move.
                binding.editText.hideSoftInput()
            }
            viewModel?.let { item -> item.onAction?.invoke(item, actionId) }
            // Returning false leaves the action unconsumed, so the system's default handling, such
            // as moving focus, still runs.
            false
        }
    }

    override fun onBind(viewModel: TextInputItem?) {
        // Make sure to disable this while binding as it will immediately invoke
        // onTextChanged and that may affect validation results etc.
        // Put the boolean on before actually binding the view model
        watchForTextChanges = false
        binding.viewModel = viewModel

        // Bind anything in the viewModel
        binding.executePendingBindings()

        // For a null item, text watching stays off and nothing is observed.
        if (viewModel == null) return

        // We can only watch for state if parent lifecycle owner exists
        val lifecycleOwner = binding.lifecycleOwner ?: return

        disposable += watcher.watch(viewModel.state, lifecycleOwner)

        // Put it on after binding to allow new validation
        watchForTextChanges = true

        // Need to wait until edit text is set to be visible (so competes measure pass)
        // before requesting soft input
        if (viewModel.showSoftInputMode == ShowSoftInputMode.ONCE) {
            // Focus and keyboard are requested on the first pre-draw after layout. The listener
            // then removes itself and returns true so the frame still draws.
            binding.editText.run {
                val vto = viewTreeObserver
                val listener = object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        requestFocus()
                        showSoftInput()
                        // An observer taken before the view is attached can become dead once it is
                        // merged into the window's. Removing from it throws, so the view's current
                        // observer is used instead.
                        if (vto.isAlive) {
                            vto.removeOnPreDrawListener(this)
                        } else {
                            viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        return true
                    }
                }
                vto.addOnPreDrawListener(listener)

                // call `invalidate` to trigger another pre-draw so our listener will be hit at least once
                invalidate()

                // To avoid potential leak when item is disposed before the listener is triggered,
                // we keep a reference of the listener, and make sure when disposing, we remove
                // the listener as well
                disposable += object : Disposable {
                    override var isDisposed = false
                    override fun dispose() {
                        // This makes a repeated dispose a no-op. Removing a listener that has
                        // already removed itself is harmless.
                        if (isDisposed) return
                        isDisposed = true
                        if (vto.isAlive) {
                            vto.removeOnPreDrawListener(listener)
                        } else {
                            viewTreeObserver.removeOnPreDrawListener(listener)
                        }
                    }
                }
            }
        }
    }
}
