/*
 * Attaches a RecyclerAdapter built from a Config to a RecyclerView and passes list submission,
 * clearing and disposal through to it. adopt is the entry point: it checks for a layout manager,
 * runs the config block, then constructs the Recycler.
 */
package com.obledex.app.core.android.recyclerview.dsl

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.utils.Disposable

class Recycler<I : Item>
constructor (
    val view: RecyclerView,
    private val config: Config<I>,
) : Disposable {

    private val adapter: RecyclerAdapter<I>

    init {
        adapter = RecyclerAdapter(view.context, config)

        view.adapter = adapter

        (view.itemAnimator as? SimpleItemAnimator)
                ?.apply { supportsChangeAnimations = false }
    }

    fun submitList(list: List<I>?, commitCallback: ((List<Item>) -> Unit)? = null) =
            adapter.submitList(list, commitCallback)

    fun submit(commitCallback: ((List<Item>) -> Unit)? = null, builder: suspend () -> List<I>) =
            adapter.submit(commitCallback, builder)

    fun clear() {
        adapter.submitList(null)
        adapter.clear()
    }

    override fun dispose() {
        // Passing true removes and recycles the attached rows before the adapter itself is
        // disposed.
        view.swapAdapter(null, true)
        adapter.dispose()
    }

    override val isDisposed get() = adapter.isDisposed

    companion object {
        fun <I : Item> adopt(view: RecyclerView, block: Config<I>.() -> Unit): Recycler<I> {
            require(view.layoutManager != null) {
                "RecyclerView needs a layoutManager assigned."
            }

            val config = Config<I>().apply(block)

            return Recycler(view, config)
        }
    }

}
