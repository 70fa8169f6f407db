/*
 * Holds one row type's create block and runs it in a fresh Creator whenever a view or view holder
 * is needed. The returned holder wraps that Creator's view and runs its bind and unbind blocks
 * after the base class versions.
 */
package com.obledex.app.core.android.recyclerview.dsl

import android.content.Context
import android.view.View
import com.obledex.app.core.android.recyclerview.ModelViewHolder
import com.obledex.app.core.models.list.Item

class RowSpec<I : Item, S : I, V : View>
@PublishedApi internal constructor() {

    /**
     * This stays unset until create is called, so building a row earlier throws
     * UninitializedPropertyAccessException. A create block that never assigns view throws the same
     * way.
     */
    private lateinit var createBlock: Creator<I, S, V>.(Context) -> Unit

    fun create(block: Creator<I, S, V>.(Context) -> Unit) {
        createBlock = block
    }

    internal fun createView(creatorContext: CreatorContext): V {
        val creator = Creator<I, S, V>(creatorContext).apply {
            createBlock(this, creatorContext.context)
        }

        return creator.view
    }

    internal fun createViewHolder(creatorContext: CreatorContext): ModelViewHolder {
        val creator = Creator<I, S, V>(creatorContext).apply {
            createBlock(this, creatorContext.context)
        }

        return object : ModelViewHolder(creator.view) {
            override fun bind(model: Any) {
                super.bind(model)
                creator.bindBlock(model as S)
            }

            override fun unbind() {
                super.unbind()
                creator.unbindBlock()
            }
        }
    }

}
