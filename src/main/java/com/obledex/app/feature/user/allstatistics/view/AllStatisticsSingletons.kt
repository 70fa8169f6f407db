/*
 * Holds fixed composable lambdas for a statistics screen: three section headers used as lazy list
 * items, and one screen body. The body gets EloNavigation from the Koin root scope and finds an
 * AllStatisticsBloc through the local or current screen's view model. It then collects the bloc's
 * state and passes that state and the bloc to allStatisticsContent inside a LazyColumn.
 */
package com.obledex.app.feature.user.allstatistics.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.user.allstatistics.bloc.AllStatisticsBloc
import com.obledex.app.feature.user.allstatistics.bloc.AllStatisticsState

import org.koin.core.context.GlobalContext

object `ComposableSingletons$AllStatisticsKt` {
    /**
     * The header lambdas take LazyItemScope as receiver, so each can be passed directly as item
     * content in a lazy list.
     */
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit =
        {
            SectionHeaderText("Match results")
        }
    internal val `lambda-2`: @Composable LazyItemScope.() -> Unit =
        {
            SectionHeaderText("Player statistics")
        }
    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit =
        {
            SectionHeaderText("Engine activity")
        }
    /**
     * Items stay 12 dp apart in every state; they sit at the top once the state is Loaded and are
     * centered vertically otherwise.
     */
    internal val `lambda-4`: @Composable () -> Unit =
        {
            val args = arrayOf<Any?>()
            val navigation = GlobalContext.get().scopeRegistry.rootScope
                .get<EloNavigation>(EloNavigation::class, null, null)
            val current = LocalViewModel.current
            // Resolve the bloc from the local view model, falling back to the current screen's one
            val bloc = remember(args) {
                // LocalViewModel wins; the navigator's current screen is consulted only when it is
                // null.
                val viewModel = current
                    ?: navigation.navigatorController.state.value.currentScreen?.viewModel
                // With neither source available this throws IllegalArgumentException, naming the
                // current screen.
                requireNotNull(viewModel) {
                    "no view model associated with screen " +
                        navigation.navigatorController.state.value.currentScreen?.name
                }
                // Any view model that is not the bloc itself must be a NavigationViewModel,
                // otherwise the cast below throws ClassCastException.
                if (AllStatisticsBloc::class.isInstance(viewModel)) {
                    viewModel as AllStatisticsBloc
                } else {
                    (viewModel as NavigationViewModel).getViewModel(AllStatisticsBloc::class, *args)
                }
            } as AllStatisticsBloc
            val viewModelState = bloc.collectAsState(bloc.currentState)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 20.dp),
                verticalArrangement = Arrangement.spacedBy(
                    12.dp,
                    if (viewModelState.value is AllStatisticsState.Loaded) Alignment.Top
                    else Alignment.CenterVertically,
                ),
            ) {
                // The State holder, not its value, is passed, so the content reads the latest
                // state itself.
                allStatisticsContent(viewModelState, bloc)
            }
        }
}
