package com.obledex.app.core.android.recyclerview

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.obledex.app.core.models.list.Item

/**
 * Items are the same when their ids are equal; their contents when [Item.isContentTheSame] says so.
 */
class DefaultItemCallback : DiffUtil.ItemCallback<Item>() {

    override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem.id == newItem.id

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem.isContentTheSame(newItem)
}
