/*
 * Holds two shared composable lambdas for the tournament starts-reminder view. One shows a loading
 * indicator inside an animated-visibility scope. The other draws a full-width, 53 dp row for a
 * view-model state.
 */
package com.obledex.app.feature.tournament.ui.startsreminder

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe

object `ComposableSingletons$TournamentStartsReminderViewKt` {
  internal val `lambda$876289947`: @Composable AnimatedVisibilityScope.() -> Unit =
      @Composable { LoadingIndicator() }


  internal
  val `lambda$1133271249`: @Composable (TournamentStartsReminderViewModel.State)
			-> Unit = @Composable {
    // Both branches use the same 53 dp height, so the row keeps its size when the state goes from
    // Loading to Loaded. The Spacer reserves the room that the package stripe fills later.
    when (it) {
      is TournamentStartsReminderViewModel.State.Loading -> {
        Spacer(modifier = Modifier.fillMaxWidth().height(53.dp))
      }
      is TournamentStartsReminderViewModel.State.Loaded -> {
        GamePackageStripe(gamePackage = it.gamePackage, modifier =
            Modifier.fillMaxWidth().height(53.dp))
      }
    }
  }
}
