/*
 * Builds the view model for a navigation destination's screen. A fixed set of screen names is
 * handled inline, and each constructor takes only what it needs from the destination, the
 * lifecycle, the saved state or Koin. Every other screen name is looked up in a map merged from
 * the constructor's list of factory maps, and that factory gets all three arguments plus the Koin
 * instance. The map is only consulted in the else branch, so a map entry for a screen name handled
 * inline is never used.
 */
package com.obledex.app.screens

import android.content.Context

import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.usecases.GetHoldingsUseCase
import com.obledex.app.billing.usecases.RedeemRewardUseCase
import com.obledex.app.business.notifications.friendship.FriendshipViewModel
import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screen.ScreenViewModelFactory
import com.obledex.app.screens.compose.ComposeTestViewModel
import com.obledex.app.screens.desktop.DesktopViewModel
import com.obledex.app.screens.editimage.EditImageViewModel
import com.obledex.app.screens.error.ErrorLogViewModel
import com.obledex.app.screens.gameoftheweek.GameOfTheWeekViewModel
import com.obledex.app.screens.games.EloPlusTicketsViewModel
import com.obledex.app.screens.games.GamesViewModel
import com.obledex.app.screens.loading.LoadingViewModel
import com.obledex.app.screens.opponentprofile.titles.OpponentProfileTitlesViewModel
import com.obledex.app.screens.rankings.RankingsViewModel
import com.obledex.app.screens.shareinvitationlink.ShareInvitationLinkViewModel
import com.obledex.app.screens.signupsignin.SignupSigninViewModel
import com.obledex.app.screens.signupsignin.model.SignupSigninState

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Dependencies that are not constructor parameters are pulled from Koin through KoinComponent's
 * get each time a view model is created, not when the factory is built.
 */
class EloScreenViewModelFactory(
    viewModelFactories: List<Map<ScreenName, (NavigationDestination, ScreenLifecycle, Any?, Koin) -> ScreenViewModel>>,
) : ScreenViewModelFactory, KoinComponent {

    // Additional screen factories, merged in list order; later entries override earlier ones
    private val viewModelFactory =
        mutableMapOf<ScreenName, (NavigationDestination, ScreenLifecycle, Any?, Koin) -> ScreenViewModel>().apply {
            // If the first map binds a screen name to factory A and the second binds it to B,
            // putAll leaves B, because each putAll overwrites keys that already exist.
            viewModelFactories.forEach { putAll(it) }
        }

    /**
     * savedState is untyped. The inline branches cast it with as?, so a value of the wrong type
     * becomes null and that view model starts without restored state, while map factories receive
     * it unchanged.
     */
    override fun create(
        destination: NavigationDestination,
        screenLifecycle: ScreenLifecycle,
        savedState: Any?,
    ): ScreenViewModel {
        // Branches match on the runtime type of screenName, and only when none matches does the
        // map lookup run, keyed by screenName's equality; a name with no factory ends in
        // IllegalArgumentException.
        return when (destination.screenName) {
            is ScreenName.Desktop ->
                DesktopViewModel(
                    destination,
                    screenLifecycle,
                    savedState as? DesktopViewModel.SavedState,
                )

            is ScreenName.Games -> GamesViewModel(screenLifecycle)

            is ScreenName.SignupSignin -> SignupSigninViewModel(savedState as? SignupSigninState)

            is ScreenName.Friendship -> FriendshipViewModel(destination)

            is ScreenName.OpponentProfileTitles -> OpponentProfileTitlesViewModel(
                destination,
            )

            is ScreenName.EditImage -> EditImageViewModel(destination)

            is ScreenName.ErrorLog -> ErrorLogViewModel()

            is ScreenName.Loading -> {
                // Context comes from Koin rather than from a parameter, so a Context definition
                // must be registered before a Loading screen is created.
                val context = get<Context>()
                LoadingViewModel(destination, context)
            }

            is ScreenName.EloPlusTickets ->
                EloPlusTicketsViewModel(
                    destination,
                    get<RedeemRewardUseCase>(),
                    get<GetHoldingsUseCase>(),
                    get<ProductRepository>(),
                )

            is ScreenName.Rankings -> RankingsViewModel(destination)

            is ScreenName.GameOfTheWeek -> GameOfTheWeekViewModel()

            is ScreenName.ComposeTest -> ComposeTestViewModel()

            is ScreenName.ShareInvitationLink -> ShareInvitationLinkViewModel(
                destination,
                get<Invitation>(),
                get<EloNavigation>(),
            )

            else -> viewModelFactory[destination.screenName]?.invoke(
                destination,
                screenLifecycle,
                savedState,
                getKoin(),
            ) ?: throw IllegalArgumentException("no screen for $destination")
        }
    }
}
