package com.obledex.app.core.android.recyclerview.dsl

import android.view.View
import com.obledex.app.core.models.list.Item
import java.util.IdentityHashMap
import kotlin.reflect.KClass

@RecyclerApiMarker
class Config<I : Item> internal constructor() {

    val rowSpecs = mutableMapOf<Int, RowSpec<I, *, *>>()
    val viewTypes = IdentityHashMap<KClass<*>, Int>()

    // Each row type gets the next free view type, keyed by its item class.
    inline fun <reified S : I, V : View> row(specBlock: RowSpec<I, S, V>.() -> Unit) {
        val spec = RowSpec<I, S, V>().apply(specBlock)
        // View types are 0, 1, 2… in registration order. Registering a class again gives it a new
        // type, and its old spec stays under the old one.
        val viewType = viewTypes.size
        viewTypes[S::class] = viewType
        rowSpecs[viewType] = spec
    }

}
