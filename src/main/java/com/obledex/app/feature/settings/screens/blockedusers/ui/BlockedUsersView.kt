/*
 * Renders the blocked-users screen as a headline above a vertical list. Bloc state flows through
 * the model watcher, and only the Loaded state pushes userItems into the adapter. The bloc itself
 * is handed to the adapter in onBloc so that row clicks reach it, and it is taken back in onClear.
 */
package com.obledex.app.feature.settings.screens.blockedusers.ui

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.obledex.app.core.android.widget.AbstractBlocView
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.mvi.modelWatcher
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersState
import org.koin.core.component.KoinComponent
import splitties.resources.dimenPxSize
import splitties.views.dsl.constraintlayout.bottomOfParent
import splitties.views.dsl.constraintlayout.centerHorizontally
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.core.add
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.recyclerview.recyclerView
import splitties.views.textAppearance

class BlockedUsersView(context: Context) :
    AbstractBlocView<BlockedUsersState, Any>(context), KoinComponent {

    private val headline: TextView = textView {
        textAppearance = R.style.Text_Sub1
        setText(R.string.blocked_users_headline)
        setTextColor(colorScheme.contentColor)
        gravity = Gravity.CENTER
    }

    private val recyclerView: RecyclerView = recyclerView()

    private val adapter = BlockedUsersAdapter()

    /**
     * Submits userItems to the adapter while the state is Loaded; other states leave the last
     * submitted list on screen.
     */
    override val watcher = modelWatcher {
        state<BlockedUsersState.Loaded> {
            watch(BlockedUsersState.Loaded::userItems) {
                adapter.submitList(it)
            }
        }
    }

    override fun onBloc(bloc: Bloc<BlockedUsersState, Any>) {
        adapter.bloc = bloc
    }

    /**
     * Drops the bloc so that later clicks send nothing. It then swaps in the same adapter with
     * removeAndRecycleExistingViews set to true, so existing rows are recycled and unbound through
     * onViewRecycled.
     */
    override fun onClear() {
        adapter.bloc = null
        recyclerView.swapAdapter(adapter, true)
    }

    init {
        add(headline, lParams(matchConstraints, wrapContent) {
            topOfParent(dimenPxSize(R.dimen.spacing_xl))
            centerHorizontally()
            horizontalMargin = dimenPxSize(R.dimen.spacing_sm)
        })

        // The list fills the space from just below the headline down to the bottom of the parent.
        add(recyclerView, lParams(matchConstraints, matchConstraints) {
            topToBottomOf(headline, dimenPxSize(R.dimen.spacing_xl))
            bottomOfParent()
            centerHorizontally()
        })

        with(recyclerView) {
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            adapter = this@BlockedUsersView.adapter
            layoutManager = LinearLayoutManager(context)
        }
    }

}
