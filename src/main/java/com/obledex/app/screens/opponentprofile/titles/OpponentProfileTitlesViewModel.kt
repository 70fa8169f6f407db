/*
 * Backs the opponent titles list screen: it reads typed navigation args, seeds a store with a
 * loading state titled with the opponent's username, and passes the store an
 * OpponentProfileTitlesModel. ContentLoaded swaps in the list and clears loading; back goes
 * through EloNavigation.
 */
package com.obledex.app.screens.opponentprofile.titles

import android.content.Context
import com.obledex.app.core.components.list.viewmodel.VerticalListViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.OpponentProfileTitlesArgs
import com.obledex.app.core.mvi.Store
import com.obledex.app.feature.legacy.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class OpponentProfileTitlesViewModel(destination: NavigationDestination) : VerticalListViewModel<OpponentProfileTitlesViewState, OpponentProfileTitlesAction>(), KoinComponent {
    /**
     * Must stay declared before store, with args also above it, because property initializers run
     * top to bottom and the initial title reads both.
     */
    private val context = get<Context>()

    /**
     * Throws IllegalArgumentException when the destination has no args or args of another type, so
     * later code can use args.opponent without checks.
     */
    private val args: OpponentProfileTitlesArgs = run {
        val rawArgs = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(rawArgs as? OpponentProfileTitlesArgs) { "unable to cast args to OpponentProfileTitlesArgs" }
    }
    /**
     * The store name embeds the opponent's userId, so each opponent gets its own name.
     */
    override val store: Store<OpponentProfileTitlesViewState, OpponentProfileTitlesAction> = createStore(
        "OpponentProfileTitles{${args.opponent.userId}}",
        OpponentProfileTitlesViewState(
            title = context.getString(R.string.opponent_profile_titles_toolbar_title, args.opponent.username)
        ),
        listOf(OpponentProfileTitlesModel(args.opponent, args.user, context))
    )

    override fun reduce(currentState: OpponentProfileTitlesViewState, action: OpponentProfileTitlesAction) = when (action) {
        is OpponentProfileTitlesAction.ContentLoaded -> currentState.copy(isLoading = false, itemList = action.items)
        else -> null
    }

    override fun onGoBackClicked() {
        get<EloNavigation>().goBack()
    }
}
