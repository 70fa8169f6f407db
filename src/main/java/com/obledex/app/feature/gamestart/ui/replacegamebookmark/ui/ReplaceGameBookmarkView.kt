/*
 * Shows the replace-game-bookmark screen from the state of a ReplaceGameBookmarkBloc.
 * ReplaceGameBookmark finds the bloc, collects its state and passes both to Content, which chooses
 * one view for each of the four states. The Replace state hands off to ReplaceContentDialog. The
 * Replaced state shows the game's icon and name with an OK button that sends Close back to the
 * bloc. The same bloc instance is passed down to every child so that all user events reach one
 * target.
 */
package com.obledex.app.feature.gamestart.ui.replacegamebookmark.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.replacegamebookmark.bloc.ReplaceGameBookmarkBloc
import com.obledex.app.feature.gamestart.ui.replacegamebookmark.bloc.ReplaceGameBookmarkEvent
import com.obledex.app.feature.gamestart.ui.replacegamebookmark.bloc.ReplaceGameBookmarkState
import org.koin.core.context.GlobalContext

@Composable
fun ReplaceGameBookmark() {
    // This empty array is both the remember key and the argument list spread into getViewModel, so
    // the bloc is requested with no extra constructor parameters.
    val parameters = arrayOf<Any?>()
    // Koin's root scope supplies the navigation object, which gives access to the current screen's
    // view model.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Resolve the bloc from the local view model, falling back to the current screen's view model
    val bloc = remember(parameters) {
        // The composition-local view model is checked first, and the current screen's view model
        // is used only when it is null.
        val viewModel = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither source yields a view model, this throws IllegalArgumentException, and the
        // message names the current screen, or null when there is none.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A view model that is already the bloc is used as is. Any other view model is cast to
        // NavigationViewModel to look up the bloc as a child, and that cast throws
        // ClassCastException for any other type.
        if (ReplaceGameBookmarkBloc::class.isInstance(viewModel)) {
            viewModel as ReplaceGameBookmarkBloc
        } else {
            (viewModel as NavigationViewModel).getViewModel(ReplaceGameBookmarkBloc::class, *parameters)
        }
    }
    // Seeding with currentState means the first composition already has a real state instead of
    // waiting for the first emission.
    val state by bloc.collectAsState(bloc.currentState)

    // Text inside this block takes the theme's content colour by default.
    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor
    ) {
        // animateContentSize smooths the height jump when the state changes, for example from the
        // 300 dp loading view to the 400 dp error view, and heightIn caps the column at 600 dp.
        Column(
            modifier = Modifier
                .animateContentSize()
                .heightIn(max = 600.dp)
        ) {
            Content(bloc, state)
        }
    }
}

@Composable
private fun ColumnScope.Content(bloc: ReplaceGameBookmarkBloc, state: ReplaceGameBookmarkState) {
    // Binding the state to current lets the Replace and Replaced branches smart-cast and pass the
    // typed state on.
    when (val current = state) {
        ReplaceGameBookmarkState.Loading -> {
            Loading(
                modifier = Modifier.height(300.dp)
            )
        }
        ReplaceGameBookmarkState.Error -> {
            DefaultErrorState(
                modifier = Modifier.height(400.dp)
            )
        }
        is ReplaceGameBookmarkState.Replace -> {
            Text(
                text = stringResource(R.string.replace_game_bookmark_headline),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 30.dp, start = 15.dp, end = 15.dp),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1
            )

            // The bloc is passed along so the replace view can send its own events.
            ReplaceContentDialog(bloc, current)
        }
        is ReplaceGameBookmarkState.Replaced -> {
            Text(
                text = stringResource(R.string.replace_game_bookmark_headline_replaced),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 30.dp, start = 15.dp, end = 15.dp),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1
            )

            ReplacedContent(bloc, current)
        }
    }
}

/**
 * Confirms a finished replacement, using only the game carried by the Replaced state.
 */
@Composable
private fun ReplacedContent(bloc: ReplaceGameBookmarkBloc, replaced: ReplaceGameBookmarkState.Replaced) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 20.dp, start = 30.dp, end = 30.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        GameIcon(
            replaced.game.iconUrl,
            modifier = Modifier
                .padding(top = 12.dp)
                .size(90.dp)
        )
        // The game's name is inserted as the format argument of the string resource.
        Text(
            text = stringResource(R.string.replace_game_bookmark_replaced_subline_temporary, replaced.game.name),
            modifier = Modifier.padding(top = 12.dp),
            textAlign = TextAlign.Center,
            style = EloTheme.typography.body2
        )

        EloButton(
            text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
            onClick = { bloc.add(ReplaceGameBookmarkEvent.Close) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 30.dp, start = 30.dp, end = 30.dp)
        )
    }
}
