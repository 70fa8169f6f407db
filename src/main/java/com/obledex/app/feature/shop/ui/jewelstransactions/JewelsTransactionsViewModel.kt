/*
 * Drives the jewels transactions screen: when created, it fetches the first page and switches from
 * Loading to Loaded, then appends further pages on LoadMore events. Each fetch returns a nullable
 * pair of transactions and the paging cursor for the next request. The reducer sets
 * Loaded.isLoading at once and the background fetch clears it, so the flag stops page requests
 * from overlapping.
 */
package com.obledex.app.feature.shop.ui.jewelstransactions

import com.obledex.app.billing.domain.models.TransactionSelector
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.shop.domain.models.JewelsTransaction
import com.obledex.app.feature.shop.domain.usecase.LoadJewelsTransactionsUseCase

import kotlinx.coroutines.launch

internal class JewelsTransactionsViewModel(
  destination: NavigationDestination,
  private val loadJewelsTransactions: LoadJewelsTransactionsUseCase,
  private val productRepository: ProductRepository,
) : AbstractStateReducerFlowViewModel<JewelsTransactionsViewModel.State, JewelsTransactionsViewModel.Event>(
  initialState = JewelsTransactionsViewModel.State.Loading,
) {

  init {
    // The first fetch passes no paging. A null response still yields Loaded, with an empty list
    // and null paging.
    coroutineScope.launch {
      loadJewelsTransactions()
        .let { response ->
          updateState {
            State.Loaded(
              transactions = response?.first.orEmpty(),
              paging = response?.second,
              tryEloPlus = null,
            )
          }
        }
    }
  }

  override fun reduce(state: State, event: Event): State? = when (event) {
    is Event.LoadMore -> {
      // Ignored while still Loading or while a page is in flight, since two concurrent loads would
      // both append their results.
      if (state is State.Loaded && !state.isLoading) {
        coroutineScope.launch {
          loadJewelsTransactions(paging = event.paging)
            .let { response ->
              updateState {
                // Only a loaded state can be extended with the next page.
                (it as? State.Loaded)?.copy(
                  transactions = it.transactions.plus(response?.first.orEmpty()),
                  paging = response?.second,
                  isLoading = false,
                )
              }
            }
        }

        // Returned at once, before the launched fetch finishes. The fetch later reads whatever
        // state is current and clears the flag.
        state.copy(isLoading = true)
      } else {
        null
      }
    }
  }

  internal sealed interface State {
    object Loading : State
    data class Loaded(
      val transactions: List<JewelsTransaction>,
      val paging: TransactionSelector.Latest.Paging?,
      val isLoading: Boolean = false,
      val tryEloPlus: Int? = null,
    ) : State
  }

  internal sealed interface Event {
    data class LoadMore(
      val paging: TransactionSelector.Latest.Paging?,
    ) : Event
  }
}
