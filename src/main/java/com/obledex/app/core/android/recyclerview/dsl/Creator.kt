/*
 * Collects what a row's create block sets up: the row view, plus the bind and unbind actions that
 * RowSpec's view holder later runs for each item.
 */
package com.obledex.app.core.android.recyclerview.dsl

import android.view.View
import com.obledex.app.core.models.list.Item

@RecyclerApiMarker
class Creator<I : Item, S : I, V : View>
internal constructor(val creatorContext: CreatorContext) {

    internal var bindBlock: S.() -> Unit = {}
        private set
    internal var unbindBlock: () -> Unit = {}

    fun bind(block: S.() -> Unit) {
        bindBlock = block
    }

    fun unbind(block: () -> Unit) {
        unbindBlock = block
    }

    lateinit var view: V
}
