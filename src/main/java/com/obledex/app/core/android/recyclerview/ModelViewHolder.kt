/*
 * Puts any model onto an item view that implements ModelView. When the model is an Item, it also
 * tags the view with the model's id under R.id.item_key. Unbinding clears both the model and the
 * tag.
 */
package com.obledex.app.core.android.recyclerview

import android.view.View
import com.obledex.app.core.android.widget.ModelView
import com.obledex.app.core.models.list.Item
import com.obledex.app.ui.foundation.R

open class ModelViewHolder(view: View) : BindableViewHolder<Any>(view) {
    override fun getModel(): Any? = (itemView as? ModelView<Any?>)?.viewModel

    override fun bind(
        model: Any
    ) {
        (itemView as? ModelView<Any?>)?.viewModel = model
        itemView.setTag(R.id.item_key, (model as? Item)?.id)
    }

    override fun unbind() {
        (itemView as? ModelView<Any?>)?.viewModel = null
        itemView.setTag(R.id.item_key, null)
    }
}
