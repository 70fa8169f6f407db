/*
 * Shows a screen driven by a Bloc's state: a centred progress spinner while loading, and once
 * loaded a message text field above a lazily built list of the state's items. ComposeTest collects
 * the bloc as Compose state, so each new state recomposes it, and it picks a branch by the state's
 * type; any other state draws nothing. ComposeTestItem draws each row of the list and uses the
 * caller's logger. The text field's contents stay in remembered local state and are never passed
 * to the bloc.
 */
package com.obledex.app.screens.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.logging.Logger
import com.obledex.app.screens.compose.bloc.ComposeTestState

/**
 * Built once at file level, so every recomposition passes the same options object to the text
 * field.
 */
private val sendMessageKeyboardOptions = KeyboardOptions(
  autoCorrect = false, imeAction = ImeAction.Default
)

@Composable
fun ComposeTest(
  bloc:   Bloc<ComposeTestState, Any>,
  modifier: Modifier = Modifier,
  logger: Logger
) {
  // Seeded with bloc.currentState, so the first composition has a value before the bloc emits;
  // each later emission replaces it and recomposes this function.
  val viewStateState = bloc.collectAsState(bloc.currentState)

  // Runs on every recomposition, logging which state class is being drawn.
  logger.debug { "render: ${viewStateState.value.javaClass.simpleName}" }

  // Binding the value to a local lets the Loaded branch read state.items through a smart cast.
  when (val state = viewStateState.value) {
    is ComposeTestState.Loading -> {
      Column(
        modifier = modifier,
        verticalArrangement   = Arrangement.Center,
        horizontalAlignment   = Alignment.CenterHorizontally,
      ) {
        Row(
          horizontalArrangement = Arrangement.Center,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          CircularProgressIndicator(color = EloTheme.colors.contentColor)
        }
      }
    }
    is ComposeTestState.Loaded -> {
      // The typed text survives recompositions only while this branch stays in composition;
      // switching to Loading and back starts the field empty again.
      val textFieldState = remember { mutableStateOf(TextFieldValue()) }
      val textFieldColors = TextFieldDefaults.textFieldColors(
          textColor        = EloTheme.colors.contentColor,
          cursorColor      = EloTheme.colors.contentColor,
          focusedIndicatorColor   = EloTheme.colors.contentColor,
          unfocusedIndicatorColor = Color.Unspecified,
          backgroundColor  = Color.Unspecified
        )

      Column(
        modifier = modifier
          .fillMaxSize()
          .padding(top = 60.dp),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.Start
      ) {
        // With maxLines = 3 and a 56dp minimum height, the field grows from one line up to three.
        TextField(
          value           = textFieldState.value,
          onValueChange   = { textFieldState.value = it },
          modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp)
            .defaultMinSize(minHeight = 56.dp),
          enabled         = true,
          textStyle       = EloTheme.typography.body2,
          placeholder     = { Text("Message") },
          trailingIcon    = { Icon(Icons.Filled.Send, contentDescription = null) },
          keyboardOptions = sendMessageKeyboardOptions,
          maxLines        = 3,
          colors          = textFieldColors
        )
        LazyColumn {
          // Indexes are zero-based positions in state.items, so ["a", "b"] shows the rows "0: a"
          // and "1: b".
          itemsIndexed(state.items) { index, item -> ComposeTestItem(index, item, logger) }
        }
      }
    }
    else -> {
    }
  }
}

@Composable
private fun ComposeTestItem(
  index: Int,
  item: String,
  logger: Logger
) {
  // LazyColumn composes only the rows on screen, so this logs once for each row as it is composed,
  // not once for every item.
  logger.debug { "renderItem: $index" }
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .height(50.dp)
      .padding(start = 15.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment     = Alignment.CenterVertically
  ) {
    Text("$index: $item", style = EloTheme.typography.caption, color = EloTheme.colors.contentColor)
  }

}
