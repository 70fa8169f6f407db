package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.assetCount
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.EloPlusTicketsArgs
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull

/**
 * Checks whether the actor owns any ticket.
 *
 * If they already hold one, this returns at once. Otherwise it navigates to the Elo+ tickets screen
 * and suspends until that screen reports a result other than [NavigationResult.Initial].
 */
class UnlockActorTicketsUseCase(
  private val navigator: EloNavigation,
  private val productRepository: ProductRepository,
) {
  suspend operator fun invoke() {
    val holdings = productRepository.getHoldings()
    // Only a null count sends the actor to the tickets screen. Any non-null count, whatever its
    // value, returns at once.
    if (holdings.assetCount(Asset.Ticket) != null) return

    // The flow starts at Initial so the wait below skips it and only reacts to what the tickets
    // screen reports.
    val resultFlow = MutableStateFlow<NavigationResult>(NavigationResult.Initial)
    navigator.navigate(
      screen = ScreenName.EloPlusTickets,
      screenInitialArgs = EloPlusTicketsArgs.Initial(),
      navigationResultFlow = resultFlow,
    )
    // A StateFlow never completes, so this waits until a non-Initial result arrives or the
    // coroutine is cancelled. The result itself is ignored.
    resultFlow.firstOrNull { it !is NavigationResult.Initial }
  }
}
