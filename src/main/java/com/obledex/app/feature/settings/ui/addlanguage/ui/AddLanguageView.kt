/*
 * Shows a screen that lists languages and lets the user pick one to add. It finds an
 * AddLanguageViewModel through the surrounding screen or navigation. It collects that view model's
 * state and draws a loading indicator or a list of languages. A tap sends an AddLanguage event
 * back through the view model's add method. Languages the actor already has stay visible but are
 * dimmed and cannot be tapped.
 */
package com.obledex.app.feature.settings.ui.addlanguage.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.addlanguage.viewmodel.AddLanguageViewModel

import org.koin.core.context.GlobalContext

@Composable
internal fun AddLanguage() {
    // Resolve the view model from the local provider or from the current screen's owner.
    val parameters = emptyArray<Any?>()
    val navigation = GlobalContext.get().get<EloNavigation>()
    val owner = LocalViewModel.current
    val viewModel = remember(parameters) {
        // A view model supplied through LocalViewModel wins over the one attached to the current
        // navigation screen. If both are null, requireNotNull throws with the current screen's
        // name.
        val current = owner ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // If the found object is already an AddLanguageViewModel, it is used as is. Otherwise it
        // must be a NavigationViewModel, or the cast fails. That NavigationViewModel is then asked
        // for an AddLanguageViewModel with the empty parameter array.
        if (AddLanguageViewModel::class.isInstance(current)) {
            current as AddLanguageViewModel
        } else {
            (current as NavigationViewModel).getViewModel(AddLanguageViewModel::class, *parameters)
        }
    }
    // Seeding with currentState gives the first frame a real state before any emission arrives.
    val state = viewModel.collectAsState(viewModel.currentState)
    // Remembering the bound reference keeps the same function across recompositions, so the
    // per-row onClick lambdas keyed on it are not rebuilt.
    val onEvent = remember(viewModel) { viewModel::add }

    // Loading gets a spinner at least 200 dp tall. Loaded shows the header and the list.
    when (val s = state.value) {
        is AddLanguageViewModel.State.Loading -> Loading(modifier = Modifier.defaultMinSize(minHeight = 200.dp))
        is AddLanguageViewModel.State.Loaded -> CompositionLocalProvider(
            LocalTextStyle provides EloTheme.typography.body2,
            LocalContentColor provides EloTheme.colors.contentColor
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                ListHeaderView(
                    headline = stringResource(R.string.add_language_headline),
                    subline = stringResource(R.string.add_language_subline)
                )

                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = {
                        for (language in s.languages) {
                            // LazyColumn rejects duplicate keys. The key is built from each
                            // language's string form, so two languages with the same string would
                            // crash the list.
                            item(key = "language{$language}") {
                                // The match is made on the language code. For example, if
                                // actorLanguages holds "de" and this language's code is "de", the
                                // row draws at 0.3 alpha and clicks are disabled.
                                val isActorLanguage = s.actorLanguages.contains(language.code)
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .alpha(if (isActorLanguage) .3f else 1f)
                                        .clickable(
                                            enabled = !isActorLanguage,
                                            onClick = remember(onEvent, language) {
                                                { onEvent(AddLanguageViewModel.Event.AddLanguage(language)) }
                                            }
                                        )
                                        .padding(
                                            vertical = 12.dp,
                                            horizontal = 30.dp
                                        ),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(text = language.displayLanguage, modifier = Modifier)
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}
