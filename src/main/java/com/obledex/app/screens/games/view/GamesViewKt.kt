/*
 * Collects a Bloc's GamesState and renders either a list of StartMatchItem rows or a loading view.
 * The LanesData state maps each actor bookmark's gamePackage to a row, with a 12dp divider between
 * rows. A preview and a simple text composable sit alongside it.
 */
@file:JvmName("GamesViewKt")

package com.obledex.app.screens.games.view

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.withAlpha
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.bloc.GamesState
import com.obledex.app.screens.games.model.StartMatchItem
import com.obledex.app.screens.games.ui.GamesLoading
import com.obledex.app.screens.games.ui.StartMatchItemView

@Composable
fun GamesViewScreen(bloc: Bloc<GamesState, Any>, logger: Logger) {
  // Seeding with bloc.currentState gives the first composition a value before the flow emits.
  val state by bloc.collectAsState(bloc.currentState)
  logger.debug { "onStateChanged: ${state::class.java.simpleName}" }
  // The local copy allows smart casts, which the delegated property does not.
  when (val snapshot = state) {
    is GamesState.LanesData -> {
      val items: List<Item> = snapshot.actorBookmarks.map { StartMatchItem(it.gamePackage) }
      LazyColumn {
        itemsIndexed(items) { index, item ->
          if (index > 0) {
            Divider(
                color = EloTheme.colors.neutralLightColor.withAlpha(0.3f),
                thickness = 12.dp)
          }
          // The list is typed as Item, so this check narrows each entry for StartMatchItemView.
          if (item is StartMatchItem) {
            StartMatchItemView(item)
          }
        }
      }
    }
    is GamesState.Loading -> GamesLoading()
    else -> GamesLoading()
  }
}

@Preview
@Composable
fun PreviewMyText() {
  GamesLoading()
}

@Composable
fun MyText() {
  Text(text = "abc", style = MaterialTheme.typography.h4)
}
