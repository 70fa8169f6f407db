/*
 * Shows a screen for picking a group's language, driven by a `ChangeGroupLanguageViewModel` that
 * is fetched from the current navigation screen. The view model's state flow is collected and
 * rendered as a loading indicator, an error empty state, or a header above a radio list of
 * languages. Tapping a row or its radio button sends a `ChangeLanguage` event carrying that
 * language's code back into the view model through `add`. The list then re-renders from the next
 * emitted state.
 */
package com.obledex.app.feature.groups.ui.changelanguage.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.groups.ui.changelanguage.viewmodel.ChangeGroupLanguageViewModel
import com.obledex.app.ui.foundation.R

import org.koin.core.context.GlobalContext

/**
 * Resolves the view model, collects its state and renders one of three layouts; it never changes
 * selection itself, only forwards events.
 */
@Composable
fun ChangeGroupLanguage() {
    // Navigation comes from the global Koin container, so this composable depends on Koin having
    // been started with an `EloNavigation` binding.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Empty argument list, passed through to `getViewModel` when the view model is resolved from a
    // navigation owner.
    val parameters = arrayOf<Any?>()
    // Falls back to the view model of the current screen when none is provided locally.
    val viewModel = remember(parameters) {
        val owner = current
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Fails with an `IllegalArgumentException` naming the current screen when neither a local
        // nor a screen view model exists.
        requireNotNull(owner) {
            "no view model associated with screen " +
                navigation.navigatorController.state.value.currentScreen?.name
        }
        // The owner may already be the target view model; otherwise it must be a
        // `NavigationViewModel`, and the cast throws if it is not.
        if (owner is ChangeGroupLanguageViewModel) owner
        else (owner as NavigationViewModel).getViewModel(ChangeGroupLanguageViewModel::class, *parameters)
    } as ChangeGroupLanguageViewModel
    // Seeding with `currentState` lets the first frame show the view model's latest state instead
    // of waiting for the flow's next emission.
    val state = viewModel.collectAsState(viewModel.currentState).value

    // Every text and icon below inherits the theme's content color and body2 style unless it
    // overrides them.
    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor,
        LocalTextStyle provides EloTheme.typography.body2
    ) {
        when (state) {
            is ChangeGroupLanguageViewModel.State.Loading -> {
                Loading()
            }
            is ChangeGroupLanguageViewModel.State.Error -> {
                Box(contentAlignment = Alignment.Center) {
                    EmptyStateView(
                        stringResource(R.string.generic_error_headline),
                        stringResource(R.string.generic_error_subline),
                        uri = EloEmptyStateUris.search,
                    )
                }
            }
            is ChangeGroupLanguageViewModel.State.Loaded -> {
                // Built once per Loaded composition and shared by every row; disabled radios use
                // the neutral color at 30% alpha.
                val colors = RadioButtonDefaults.colors(
                    selectedColor = EloTheme.colors.primaryColor,
                    unselectedColor = EloTheme.colors.neutralDarkColor,
                    disabledColor = EloTheme.colors.neutralDarkColor.copy(alpha = 0.3f)
                )
                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    ListHeaderView(
                        stringResource(com.obledex.app.feature.groups.R.string.change_group_language_headline),
                        subline = stringResource(com.obledex.app.feature.groups.R.string.change_group_language_subline)
                    )
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Keying by language code keeps row identity stable when the list changes;
                        // codes must be unique within the list.
                        items(
                            state.languages,
                            key = { it.code }
                        ) {
                            // A row is selected only when its code equals `selectedLanguage`;
                            // remembering `viewModel::add` per view model keeps the same callback
                            // instance across recompositions.
                            Language(
                                it,
                                state.selectedLanguage == it.code,
                                colors,
                                onEvent = remember(viewModel) { viewModel::add },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one language row; selection is passed in, so the row holds no state of its own.
 */
@Composable
private fun Language(
    language: Language,
    isSelected: Boolean,
    colors: RadioButtonColors,
    modifier: Modifier = Modifier,
    onEvent: (ChangeGroupLanguageViewModel.Event) -> Unit,
) {
    // Both the row and its radio button send the same event, so a tap anywhere on the row selects
    // that language.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable {
                onEvent(ChangeGroupLanguageViewModel.Event.ChangeLanguage(language.code))
            }
            .padding(start = 30.dp, top = 12.dp, end = 15.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 makes the label take the remaining width, pushing the radio button to the end;
        // the selected label uses the primary color.
        Text(
            language.displayLanguage,
            Modifier.weight(1f),
            color = if (isSelected) EloTheme.colors.primaryColor
            else EloTheme.colors.contentColor
        )
        // The radio's own click sends the same `ChangeLanguage` event as the row, so a direct tap
        // on the button is not lost.
        RadioButton(
            selected = isSelected,
            onClick = {
                onEvent(ChangeGroupLanguageViewModel.Event.ChangeLanguage(language.code))
            },
            colors = colors
        )
    }
}
