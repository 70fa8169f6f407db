// Stand-in for Splitties' RecyclerView DSL (splitties.views.dsl.recyclerview): a RecyclerView in code, and one that scrolls a single view.
package splitties.views.dsl.recyclerview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent

inline fun Context.recyclerView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: RecyclerView.() -> Unit = {}) =
    view(::RecyclerView, id, theme) {
        isVerticalScrollBarEnabled = true
        initView()
    }

inline fun View.recyclerView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: RecyclerView.() -> Unit = {}) =
    context.recyclerView(id, theme, initView)

/** A RecyclerView whose one item is this view, so that the view scrolls when it doesn't fit. */
fun View.wrapInRecyclerView(
    horizontal: Boolean = false,
    @IdRes id: Int = View.NO_ID,
    initView: RecyclerView.() -> Unit = {},
): RecyclerView = context.recyclerView(id) {
    val orientation = if (horizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
    layoutManager = LinearLayoutManager(context, orientation, false)
    adapter = SingleViewAdapter(this@wrapInRecyclerView, horizontal)
    initView()
}

private class SingleViewAdapter(private val view: View, private val horizontal: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        view.layoutParams = if (horizontal) {
            RecyclerView.LayoutParams(wrapContent, matchParent)
        } else {
            RecyclerView.LayoutParams(matchParent, wrapContent)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
}
