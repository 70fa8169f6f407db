/*
 * Shows a dialog whose content follows the buy-on-fire view model's state: a fixed-height loading
 * placeholder, an offer to buy at a price, or an error prompt. The public composable gets the
 * model, collects its state and crossfades between the three private renderers. Every button sends
 * an event to the model through one remembered handler, so the UI keeps no state of its own.
 */
package com.obledex.app.feature.tournament.ui.buyonfire

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.ui.tournament.ui.ButtonWithPrice
import com.obledex.app.ui.foundation.R as FoundationR

@Composable
fun BuyOnFire() {
  val model: BuyOnFireViewModel = viewModel()
  // The model's current state is the initial value, so the first frame shows it instead of waiting
  // for an emission.
  val state by model.collectAsState(model.currentState)
  // Keyed on the model, the same function reference is kept across recompositions.
  val handleEvent = remember(model) { model::add }

  // The branches read the lambda's own it, which is the state being drawn during a fade rather
  // than the newest one.
  Crossfade(state) {
    when (it) {
      is BuyOnFireViewModel.State.Loading -> {
        Loading(modifier = Modifier.height(300.dp))
      }
      is BuyOnFireViewModel.State.Loaded -> {
        Loaded(it, handleEvent)
      }
      // Matched without is, so Error is a single object, not a class.
      BuyOnFireViewModel.State.Error -> {
        Error(handleEvent)
      }
    }
  }
}

@Composable
private fun Error(handleEvent: (BuyOnFireViewModel.Event) -> Unit) {
  DialogContent(
    title = {},
    message = {},
    buttons = {
      Column(Modifier.fillMaxWidth()) {
        EloButton(
          text = stringResource(FoundationR.string.button_label_continue),
          modifier = Modifier.fillMaxWidth(),
          onClick = { handleEvent(BuyOnFireViewModel.Event.Close) }
        )
        EloButton(
          text = stringResource(R.string.tournament_buy_on_fire_error_feedback),
          modifier = Modifier
            .padding(top = 12.dp)
            .fillMaxWidth(),
          onClick = { handleEvent(BuyOnFireViewModel.Event.ReportError) },
          colors = EloButtonDefaults.neutralButtonColors()
        )
      }
    },
  )
}

@Composable
private fun Loaded(
  loaded: BuyOnFireViewModel.State.Loaded,
  handleEvent: (BuyOnFireViewModel.Event) -> Unit,
) {
  DialogContent(
    title = {},
    message = {},
    buttons = {
      BusyIndicator(
        busy = loaded.busy,
      ) {
        Column(Modifier.fillMaxWidth()) {
          ButtonWithPrice(
            label = stringResource(R.string.tournament_buy_on_fire_keep_status),
            assetPrice = loaded.price,
            modifier = Modifier.fillMaxWidth(),
            onClick = { handleEvent(BuyOnFireViewModel.Event.Buy) }
          )
          EloButton(
            text = stringResource(R.string.tournament_buy_on_fire_dont_need_it),
            modifier = Modifier
              .padding(top = 12.dp)
              .fillMaxWidth(),
            onClick = { handleEvent(BuyOnFireViewModel.Event.Close) },
            colors = EloButtonDefaults.neutralButtonColors()
          )
        }
      }
    },
  )
}
