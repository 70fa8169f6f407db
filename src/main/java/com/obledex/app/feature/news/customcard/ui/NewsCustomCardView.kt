/*
 * Renders a news card: it resolves a NewsCustomCardViewModel, collects its State, and draws the
 * blog preview image, headline and markdown body with a button at the bottom. NewsCustomCard
 * handles the view model lookup, the card lifecycle and the theme colour, then hands state and the
 * event sink to CardContent. CardContent is layout only and reports clicks back through onEvent.
 */
package com.obledex.app.feature.news.customcard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.feature.news.R
import com.obledex.app.feature.news.customcard.viewmodel.NewsCustomCardViewModel

import org.koin.core.context.GlobalContext

import unnamed.EloMarkdown

@Composable
fun NewsCustomCard() {
  val parameters = arrayOf<Any?>()
  val navigation = GlobalContext.get().get<EloNavigation>()
  val localViewModel = LocalViewModel.current
  // Use the provided view model, falling back to the one of the current screen.
  val viewModel = remember(parameters) {
    // An explicitly provided view model wins; otherwise the current screen's view model is used,
    // and if neither exists requireNotNull throws with the screen name.
    val current = localViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
    requireNotNull(current) {
      "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
    }
    // The screen's view model is used directly when it already is the card's type; otherwise it is
    // treated as a NavigationViewModel that creates or looks up the child, which throws
    // ClassCastException if it is neither.
    if (NewsCustomCardViewModel::class.isInstance(current)) {
      current as NewsCustomCardViewModel
    } else {
      (current as NavigationViewModel).getViewModel(NewsCustomCardViewModel::class, *parameters)
    }
  }
  // viewModel.currentState serves as the initial value, so the first frame has data before the
  // flow emits.
  val state by viewModel.collectAsState(viewModel.currentState)
  val cardState = LocalCardState.current
  val resumed = cardState.lifecycle == EloLifecycle.State.Resumed
  // Keyed on resumed, so Consume is sent once each time the card enters Resumed, not on every
  // recomposition.
  LaunchedEffect(resumed) {
    if (resumed) {
      viewModel.add(NewsCustomCardViewModel.Event.Consume)
    }
  }
  val colors = EloTheme.colors
  // Publishes the background colour to the card container and repeats whenever the theme colours
  // change.
  LaunchedEffect(colors) {
    cardState.color.value = colors.baseColor
  }
  CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
    Box(
      modifier = Modifier
        .fillMaxSize()
        .background(colors.baseColor),
    ) {
      CardContent(state, viewModel::add)
    }
  }
}

@Composable
private fun BoxScope.CardContent(
  state: NewsCustomCardViewModel.State,
  onEvent: (NewsCustomCardViewModel.Event) -> Unit,
) {
  // The 70dp bottom padding keeps the content clear of the bottom strip that the button sits in.
  Column(
    modifier = Modifier.padding(bottom = 70.dp).fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    EloImage(
      data = state.blog.previewUrl ?: EloEmptyStateUris.games,
      modifier = Modifier.aspectRatio(2048f * 1f / 1000f).fillMaxWidth(),
      contentScale = ContentScale.FillBounds,
    )
    // weight(1f) gives the headline and markdown whatever height remains below the image.
    Box(
      modifier = Modifier.fillMaxWidth().weight(1f),
    ) {
      Column(
        modifier = Modifier.padding(start = 15.dp, end = 15.dp, top = 15.dp),
      ) {
        Text(
          text = state.blog.headline,
          modifier = Modifier.align(Alignment.CenterHorizontally),
          textAlign = TextAlign.Center,
          style = EloTheme.typography.h6,
        )
        EloMarkdown(
          content = state.blog.content,
          modifier = Modifier.fillMaxSize(),
        )
      }
    }
  }
  // Drawn after the Column, so it overlays the last 90dp above the 70dp strip and fades the text
  // into the base colour.
  Box(
    modifier = Modifier
      .padding(bottom = 70.dp)
      .fillMaxWidth()
      .height(90.dp)
      .align(Alignment.BottomCenter)
      .background(
        brush = Brush.verticalGradient(
          listOf(
            Color.Transparent,
            EloTheme.colors.baseColor,
          ),
        ),
      ),
  )

  val btnLabel = stringResource(R.string.news_custom_card_button_label)
  // Aligned in the parent BoxScope on top of the content. A click sends GotoNews to the view
  // model.
  EloButton(
    text = btnLabel,
    onClick = { onEvent(NewsCustomCardViewModel.Event.GotoNews) },
    modifier = Modifier
      .align(Alignment.BottomCenter)
      .padding(bottom = 24.dp),
  )
}
