/*
 * Builds the titles screen state from navigation arguments and reduces actions into it. It reads
 * userId and gameId from the destination args and creates a store. The store's initial state holds
 * headerImage as the toolbar image, and a UserProfileTitlesModel is built from the same three
 * values. reduce maps each recognised action to a copied state. The back action resolves the
 * navigator from Koin.
 */
package com.obledex.app.feature.user.ui.titles

import com.obledex.app.core.components.list.model.SectionItemList
import com.obledex.app.core.components.list.model.edit
import com.obledex.app.core.components.list.viewmodel.VerticalListViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.UserProfileTitlesArgs
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.mvi.Store
import com.obledex.app.core.mvi.UpdateState
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

internal class UserProfileTitlesViewModel(
    destination: NavigationDestination,
    headerImage: Image? = null,
) : VerticalListViewModel<UserProfileTitlesViewState, Any>(), KoinComponent {

    /**
     * Construction fails if args are missing ("no args provided") or are not UserProfileTitlesArgs
     * (the cast message).
     */
    private val args: UserProfileTitlesArgs = destination.args?.let {
        it as? UserProfileTitlesArgs ?: throw IllegalArgumentException("unable to cast args to UserProfileTitlesArgs")
    } ?: throw IllegalArgumentException("no args provided")

    override val store: Store<UserProfileTitlesViewState, Any> = createStore(
        "UserProfileTitles{}",
        UserProfileTitlesViewState(toolbarImage = headerImage),
        listOf(UserProfileTitlesModel(args.userId, args.gameId, headerImage)),
    )

    /**
     * Unrecognised actions return null. For EditItemList, if the current itemList is not a
     * SectionItemList, such as a plain list from ContentLoaded, the result sets itemList to null.
     * An UpdateState whose callback returns another type also yields null.
     */
    override fun reduce(
        currentState: UserProfileTitlesViewState,
        action: Any,
    ): UserProfileTitlesViewState? = when (action) {
        is UserProfileTitlesAction.ContentLoaded -> currentState.copy(
            isLoading = false,
            itemList = action.itemList,
        )
        is UserProfileTitlesAction.ItemsUpdated -> currentState.copy(
            itemList = action.itemList,
            expandedSection = action.expandedSection,
            expandedItem = action.expandedItem,
        )
        is UserProfileTitlesAction.EditItemList -> currentState.copy(
            itemList = (currentState.itemList as? SectionItemList)?.edit(action.callback),
        )
        is UpdateState -> action.callback(currentState) as? UserProfileTitlesViewState
        else -> null
    }

    override fun onGoBackClicked() {
        // Uses the component's own scope if this object is a KoinScopeComponent, otherwise the
        // root scope.
        val koin = (this as? KoinScopeComponent)?.scope ?: getKoin().scopeRegistry.rootScope
        koin.get<EloNavigation>().goBack()
    }
}
