/*
 * Renders a user statistics screen as a lazy list whose rows depend on the state of a
 * UserStatisticsBloc. Reusable row lambdas are stored as fields of a singleton.
 * userStatisticsContent resolves the bloc, collects its state and picks which rows to emit for
 * Loading, Error or Loaded. For Loaded, rows are added in a fixed order: header, game of the week,
 * bookmarks, premium teaser with price button, then an all-games button. Every click handler only
 * posts an event to the bloc and does not touch the state itself.
 */
package com.obledex.app.feature.user.ui.statistics.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.ui.common.ButtonAssetPrice
import com.obledex.app.billing.ui.common.ButtonWithPrice
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.utils.lerp
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.domain.model.UserStatisticItem
import com.obledex.app.feature.user.ui.statistics.bloc.UserStatisticsBloc
import com.obledex.app.feature.user.ui.statistics.bloc.UserStatisticsEvent
import com.obledex.app.feature.user.ui.statistics.bloc.UserStatisticsState

import org.koin.core.context.GlobalContext

/**
 * Each val here is initialised once with the object, so the same lambda instance is handed to the
 * list builder on every composition.
 */
object ComposableSingletons {

    /**
     * Row shown only for the Loading state; it fills the space the list gives it.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Loading(
            modifier = Modifier.fillMaxSize(),
        )
    }

    /**
     * The Box aligns its children TopStart, but the error view overrides that for itself with
     * align(Center).
     */
    internal val errorItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            DefaultErrorState(
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }

    /**
     * Section divider for the game of the week, using the same 12dp vertical padding as the other
     * dividers on this screen.
     */
    internal val gameOfTheWeekHeader: @Composable LazyItemScope.() -> Unit = {
        ListDivider(
            modifier = Modifier.padding(vertical = 12.dp),
            text = stringResource(R.string.user_statistics_game_of_the_week),
        )
    }

    /**
     * Premium divider that swaps in the theme's premium gradient and content colour to set the
     * leaderboard teaser apart from the free sections.
     */
    internal val premiumHeader: @Composable LazyItemScope.() -> Unit = {
        ListDivider(
            modifier = Modifier.padding(vertical = 12.dp),
            text = stringResource(R.string.user_statistics_all_leaderboards),
            background = EloTheme.colors.premiumGradient,
            textColor = EloTheme.colors.premiumContentColor
        )
    }

    /**
     * Row-scoped slot that shows the eloPlus asset price, for use inside a button row.
     */
    internal val eloPlusPrice: @Composable RowScope.() -> Unit = {
        ButtonAssetPrice(assetPrice = AssetPrice.eloPlus)
    }

    /**
     * Needs a UserStatisticsBloc reachable through LocalViewModel or the navigator's current
     * screen; state changes on the bloc drive recomposition of the whole list.
     */
    internal val userStatisticsContent: @Composable () -> Unit = {
        // Resolve the bloc from the local view model or from the current screen
        val parameters = arrayOf<Any>()
        val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
        val currentViewModel = LocalViewModel.current
        val bloc: UserStatisticsBloc = remember(parameters) {
            // A view model from LocalViewModel wins; the current screen's view model from the
            // navigator state is only the fallback.
            val viewModel = currentViewModel
                ?: navigation.navigatorController.state.value.currentScreen?.viewModel
            // If neither source yields a view model, this throws IllegalArgumentException whose
            // message names the current screen, or null if there is none.
            requireNotNull(viewModel) {
                "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
            }
            // The resolved view model is either the bloc itself or a NavigationViewModel that is
            // asked for the bloc by class with the empty parameter array.
            if (viewModel is UserStatisticsBloc) {
                viewModel
            } else {
                (viewModel as NavigationViewModel).getViewModel(UserStatisticsBloc::class, *parameters) as UserStatisticsBloc
            }
        }
        val state by bloc.collectAsState(bloc.currentState)

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(
                space = 12.dp,
                alignment = if (state is UserStatisticsState.Loaded) {
                    // Loaded content stacks from the top, while the single loading or error row is
                    // centred vertically.
                    Alignment.Top
                } else {
                    Alignment.CenterVertically
                }
            ),
            content = {
                when (val value = state) {
                    // Loading is matched by equality, while Error and Loaded are matched by type;
                    // Loaded is smart-cast so its fields can be read below.
                    UserStatisticsState.Loading -> {
                        item(key = "loading", content = loadingItem)
                    }
                    is UserStatisticsState.Error -> {
                        item(key = "error", content = errorItem)
                    }
                    is UserStatisticsState.Loaded -> {
                        // The header is always the first row of the Loaded list.
                        item(key = "header") {
                            ListHeaderView(
                                headline = if (value.isActor) {
                                    stringResource(R.string.user_statistics_headline_actor)
                                } else {
                                    stringResource(R.string.user_statistics_headline, value.user.username)
                                },
                                subline = stringResource(R.string.user_statistics_subline)
                            )
                        }

                        // The header and the item are emitted together, and only when
                        // gameOfTheWeek is non-null.
                        value.gameOfTheWeek?.let {
                            item(key = "game_of_the_week_header", content = gameOfTheWeekHeader)
                            item(key = "game_of_the_week") {
                                Item(it) {
                                    // Tapping the game of the week sends ItemClicked carrying that
                                    // item.
                                    bloc.add(UserStatisticsEvent.ItemClicked(it))
                                }
                            }
                        }

                        // Comparing with true makes a null list and an empty list both skip the
                        // section, divider included.
                        if (value.gameBookmarks?.isNotEmpty() == true) {
                            item(key = "bookmarks") {
                                ListDivider(
                                    modifier = Modifier.padding(vertical = 12.dp),
                                    text = if (value.isActor) {
                                        stringResource(R.string.user_statistics_game_bookmarks_actor)
                                    } else {
                                        stringResource(R.string.user_statistics_game_bookmarks, value.user.username)
                                    }
                                )
                            }
                            // Keys come from the index, so they stay unique within this list:
                            // three bookmarks give bookmark_0, bookmark_1 and bookmark_2.
                            value.gameBookmarks.forEachIndexed { index, item ->
                                item(key = "bookmark_$index") {
                                    Item(item) {
                                        bloc.add(UserStatisticsEvent.ItemClicked(item))
                                    }
                                }
                            }
                        }

                        if (value.premiumItems?.isNotEmpty() == true) {
                            item(key = "premium", content = premiumHeader)

                            // The fade fraction is index / size. With four items it runs 0, 0.25,
                            // 0.5, 0.75 and never reaches 1, so the last item still gets a partial
                            // alpha. Each premium click sends AllGamesClicked rather than
                            // ItemClicked.
                            value.premiumItems.forEachIndexed { index, item ->
                                item(key = "premium_$index") {
                                    // Premium items fade out towards the end of the list
                                    Item(
                                        item = item,
                                        modifier = Modifier.alpha(lerp(1f, 0f, index.toFloat() / value.premiumItems.size)),
                                        onClick = {
                                            bloc.add(UserStatisticsEvent.AllGamesClicked)
                                        }
                                    )
                                }
                            }

                            // The unlock button is formatted with totalGamesCount and sends the
                            // same AllGamesClicked event as the premium rows.
                            item(key = "premium_button") {
                                ButtonWithPrice(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 30.dp, vertical = 12.dp),
                                    text = {
                                        Text(stringResource(R.string.user_statistics_unlock_leaderboards, value.totalGamesCount))
                                    },
                                    assetPrice = AssetPrice.eloPlus,
                                    onClick = {
                                        bloc.add(UserStatisticsEvent.AllGamesClicked)
                                    }
                                )
                            }
                        }

                        // This check is independent of the premium teaser above, so both the
                        // teaser and this button appear whenever both conditions hold.
                        if (value.isActor && value.user.premium) {
                            item(key = "button") {
                                // The plain all-games button sends AllGamesClicked, the same event
                                // as the premium rows, and uses the same 30dp by 12dp padding as
                                // the unlock button.
                                EloButton(
                                    text = stringResource(R.string.user_statistics_all_games),
                                    onClick = {
                                        bloc.add(UserStatisticsEvent.AllGamesClicked)
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 30.dp, vertical = 12.dp)
                                )
                            }
                        }
                    }
                }
            }
        )
    }
}
