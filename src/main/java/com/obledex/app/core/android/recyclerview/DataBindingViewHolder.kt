/*
 * ViewHolder that binds a model by setting it as the data-binding controller's viewModel, with a
 * flag that records whether it is bound. Unbinding clears the viewModel only when the holder was
 * bound, but the stored model is cleared in every case.
 */
package com.obledex.app.core.android.recyclerview

import androidx.databinding.ViewDataBinding
import com.obledex.app.core.android.mvvm.ViewDataBindingController
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger

class DataBindingViewHolder<T : Any>(
    val controller: ViewDataBindingController<ViewDataBinding, Any>,
) : BindableViewHolder<T>(controller.binding.root) {

    private var bound: Boolean = false

    private var model: T? = null

    override fun getModel(): T? {
        return model
    }

    fun setModel(model: T?) {
        this.model = model
    }

    override fun bind(model: T) {
        // The check uses equality, not identity, so an equal model that is already bound skips the
        // assignment to the controller.
        if (bound && getModel() == model) {
            return
        }

        controller.viewModel = model
        this.setModel(model)
        bound = true
    }

    override fun unbind() {
        if (bound) {
            controller.viewModel = null
            bound = false
        }
        this.setModel(null)
    }

    private companion object {
        @Deprecated("")
        private val LOGGER: Logger = DataBindingViewHolder::class.java.EloLogger()
    }
}
