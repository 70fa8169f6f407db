/*
 * ViewHolder base that exposes its current model and leaves binding and unbinding to subclasses.
 */
package com.obledex.app.core.android.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BindableViewHolder<T> : RecyclerView.ViewHolder {
    constructor(itemView: View) : super(itemView)

    abstract fun getModel(): T?
    abstract fun bind(model: T)
    abstract fun unbind()
}
