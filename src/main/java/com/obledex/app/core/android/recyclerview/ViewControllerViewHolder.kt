/*
 * Holder whose item view is the controller's root view. Bind and unbind set the controller's
 * viewModel to the model or to null, and getModel reads it back.
 */
package com.obledex.app.core.android.recyclerview

import com.obledex.app.core.android.mvvm.ViewDataBindingController

class ViewControllerViewHolder<T : Any>(
    val controller: ViewDataBindingController<*, T>
) : BindableViewHolder<T>(controller.rootView) {
    override fun getModel(): T? = controller.viewModel

    override fun bind(
        model: T
    ) {
        controller.viewModel = model
    }

    override fun unbind() {
        controller.viewModel = null
    }
}
