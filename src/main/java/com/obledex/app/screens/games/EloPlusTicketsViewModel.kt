/*
 * Connects the tickets screen to its state holder. The view model hands its navigation
 * destination, both billing use cases and the product repository straight to an
 * EloPlusTicketsBloc, which it exposes as its bloc. It keeps no state of its own, so all screen
 * state lives in that bloc.
 */
package com.obledex.app.screens.games

import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.usecases.GetHoldingsUseCase
import com.obledex.app.billing.usecases.RedeemRewardUseCase
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.screens.games.bloc.EloPlusTicketsBloc
import com.obledex.app.screens.games.bloc.EloPlusTicketsState

class EloPlusTicketsViewModel(
    destination: NavigationDestination,
    redeemReward: RedeemRewardUseCase,
    getHoldings: GetHoldingsUseCase,
    productRepository: ProductRepository
) : ScreenViewModel, BlocViewModel<EloPlusTicketsState, Nothing> {
    override val bloc: Bloc<EloPlusTicketsState, Nothing> =
        EloPlusTicketsBloc(destination, redeemReward, getHoldings, productRepository)
}
