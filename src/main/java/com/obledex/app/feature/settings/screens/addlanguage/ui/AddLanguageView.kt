/*
 * Renders the add-language screen from a bloc state: a loading indicator first, then a header and
 * a scrollable list of languages, each row showing a flag and a display name. The base class
 * passes each state to Content and supplies onEvent, and a tap on a row the actor lacks sends
 * Event.AddLanguage for that language.
 */
package com.obledex.app.feature.settings.screens.addlanguage.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberImagePainter
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.screens.addlanguage.viewmodel.AddLanguageViewModel.Event
import com.obledex.app.feature.settings.screens.addlanguage.viewmodel.AddLanguageViewModel.State

/**
 * Compose view bound to AddLanguageViewModel's State and Event types; it only draws the state it
 * receives and forwards taps.
 */
class AddLanguageView(
    context: Context,
) :
    AbstractBlocComposeView<State, Event>(context) {

    /**
     * The tree is rebuilt from whatever state arrives, so the dimmed rows follow actorLanguages in
     * the latest state; states other than Loading and Loaded draw nothing.
     */
    @Composable
    override fun Content(state: State) {
        EloTheme {
            when (state) {
                is State.Loading -> {
                    // Gives the loading indicator at least 200dp of height when the parent sets no
                    // minimum.
                    Loading(modifier = Modifier.defaultMinSize(minHeight = 200.dp))
                }
                is State.Loaded -> {
                    // Sets body2 text style and the theme content color for every Text below, so
                    // the language labels need no style of their own.
                    CompositionLocalProvider(
                        LocalTextStyle provides EloTheme.typography.body2,
                        LocalContentColor provides EloTheme.colors.contentColor,
                    ) {
                        Column(Modifier.fillMaxSize()) {
                            ListHeaderView(
                                headline = stringResource(R.string.add_language_headline),
                                subline = stringResource(R.string.add_language_subline),
                            )

                            LazyColumn(Modifier.fillMaxSize()) {
                                // One lazy item per language, keyed by the language's string form
                                // so Compose can keep item identity across recompositions.
                                state.languages.forEach { language ->
                                    item("language{$language}") {
                                        // Languages the actor already has are dimmed and can't be picked again
                                        val isEnabled = !state.actorLanguages.contains(language.code)
                                        // For example, if actorLanguages holds this language's
                                        // code, the row draws at 30% opacity and its click is
                                        // disabled; otherwise it draws at full opacity.
                                        val alphaLocal = if (isEnabled) 1f else 0.3f
                                        // Modifier order matters: alpha comes before clickable so
                                        // the press ripple is dimmed too, and padding comes after
                                        // clickable so the 30dp by 12dp inset is part of the tap
                                        // target.
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .alpha(alphaLocal)
                                                .clickable(enabled = isEnabled) { onEvent(Event.AddLanguage(language)) }
                                                .padding(horizontal = 30.dp, vertical = 12.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            // Coil loads the flag from flagUri and keeps the
                                            // painter across recompositions of this row.
                                            val painter =
                                                rememberImagePainter(data = language.flagUri)
                                            // The flag is decorative, so it has no content
                                            // description; Crop fills the 24dp square and the 2dp
                                            // rounded clip trims its corners.
                                            Image(
                                                painter = painter,
                                                contentDescription = null,
                                                modifier = Modifier
                                                    .size(24.dp)
                                                    .clip(RoundedCornerShape(2.dp)),
                                                contentScale = ContentScale.Crop
                                            )

                                            // The 12dp start padding separates the name from the
                                            // flag.
                                            Text(
                                                text = language.displayLanguage,
                                                modifier = Modifier.padding(start = 12.dp)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
