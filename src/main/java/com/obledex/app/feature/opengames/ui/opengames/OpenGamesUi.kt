/*
 * Renders the open-games list from an OpenGamesState as a loading indicator, an empty-state view,
 * or a count header followed by a divider and game rows for each non-empty section.
 * OpenGamesScreen picks the branch, openGamesSection adds one section's lazy items, and
 * SectionDivider draws the coloured divider row. Row clicks go up to the caller as ShowGame events
 * through onEvent, and the screen keeps no state of its own.
 */
package com.obledex.app.feature.opengames.ui.opengames

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.opengames.R
import com.obledex.app.ui.assets.R as AssetsR

@Composable
fun OpenGamesScreen(
    state: OpenGamesState,
    onEvent: (OpenGamesEvent) -> Unit,
) {
    // Any state other than Loading or Loaded falls into the empty else branch and draws nothing.
    when (state) {
        is OpenGamesState.Loading -> Loading(Modifier.heightIn(max = 300.dp))
        is OpenGamesState.Loaded -> {
            // The 300dp minimum height matches the cap on the loading indicator, so the loaded
            // list takes at least that much space.
            LazyColumn(
                Modifier.fillMaxWidth().defaultMinSize(minHeight = 300.dp),
                contentPadding = PaddingValues(bottom = 20.dp),
            ) {
                // The empty view appears only when the sections list itself is empty. If sections
                // exist but every one has no items, the header still shows with no rows beneath
                // it.
                if (state.sections.isEmpty()) {
                    item("empty_state") {
                        EmptyStateView(
                            headline = stringResource(R.string.user_profile_opengames_empty_state_headline),
                            subline =
                                when {
                                    // The subline prefers the group wording, then the wording for
                                    // the viewed user, then the wording for the own profile. A
                                    // group whose name is null is shown as "<>".
                                    state.group != null ->
                                        stringResource(
                                            id = R.string.user_profile_opengames_empty_state_subline_group,
                                            state.group.name ?: "<>",
                                        )
                                    state.user != null ->
                                        stringResource(
                                            id = R.string.user_profile_opengames_empty_state_subline,
                                            state.user.username,
                                        )
                                    else ->
                                        stringResource(R.string.user_profile_opengames_empty_state_subline_self)
                                },
                            uri = EloEmptyStateUris.opengames,
                            modifier = Modifier.padding(top = 30.dp).fillMaxSize(),
                        )
                    }
                } else {
                    // itemCount is used both to choose the plural form and as the format argument.
                    // For example, 3 selects the plural for quantity 3 and prints 3.
                    item("header") {
                        ListHeaderView(
                            headline =
                                quantityStringResource(
                                    R.plurals.user_profile_opengames_header_headline,
                                    state.itemCount,
                                    state.itemCount,
                                ),
                        )
                    }
                    // Sections with no items are skipped entirely, so they get neither a divider
                    // nor rows.
                    for (it in state.sections) {
                        if (it.items.isNotEmpty()) {
                            openGamesSection(
                                it,
                                state.actorUser,
                                state.busy,
                                onEvent,
                            )
                        }
                    }
                }
            }
        }
        else -> {}
    }
}

/**
 * Adds one divider item and then one row per game to the enclosing LazyColumn, in the order of
 * section.items.
 */
private fun LazyListScope.openGamesSection(
    section: OpenGamesSection,
    actorUser: User,
    busy: Any?,
    onEvent: (OpenGamesEvent) -> Unit,
) {
    // LazyColumn keys must be unique. This key is built only from the type name, so two sections
    // of the same type would clash. The shared contentType lets Compose reuse compositions between
    // dividers.
    item("section_divider_${section.type.name}", contentType = "section_divider") {
        val text =
            stringResource(
                when (section.type) {
                    OpenGamesSection.Type.YourTurn -> R.string.open_game_section_headline_user_active
                    OpenGamesSection.Type.UnreadMessages -> R.string.open_game_section_headline_new_messages
                    OpenGamesSection.Type.OpponentTurn -> R.string.open_game_section_headline_opponent_active
                    OpenGamesSection.Type.ActorInvitations -> R.string.open_game_section_headline_actor_invitations
                    OpenGamesSection.Type.OtherInvitations -> R.string.open_game_section_headline_other_invitations
                    OpenGamesSection.Type.OnVacation -> R.string.open_game_section_headline_on_vacation
                },
            )

        // Rank passed to SectionDivider: YourTurn gives 3, UnreadMessages and ActorInvitations
        // give 2, and OpponentTurn, OtherInvitations and OnVacation give 1.
        val color =
            when (section.type) {
                OpenGamesSection.Type.YourTurn -> 3
                OpenGamesSection.Type.UnreadMessages, OpenGamesSection.Type.ActorInvitations -> 2
                else -> 1
            }
        SectionDivider(AnnotatedString(text), which = color)
    }
    for (it in section.items) {
        // Prefixing the game id with the section type keeps keys distinct when one id appears in
        // two sections. A repeated id within one section would still collide.
        item("${section.type.name}:${it.id}", contentType = "open_game_item") {
            // busy is true only for the row whose match key equals the busy value held in the
            // state.
            OpenGameItem(
                actorUser = actorUser,
                model = it,
                busy = busy == it.match.matchKey,
            ) {
                onEvent(OpenGamesEvent.ShowGame(it))
            }
        }
    }
}

@Composable
private fun SectionDivider(
    text: AnnotatedString,
    which: Int,
) {
    ListDivider(Modifier.fillMaxWidth()) {
        // Icon and text colour of the divider depend on the section rank
        val (icon, textColor) =
            when (which) {
                1 -> AssetsR.drawable.highscores_1 to Color(0xFF363232)
                2 -> AssetsR.drawable.highscores_2 to Color(0xFF14484D)
                3 -> AssetsR.drawable.highscores_3 to Color(0xFF254A14)
                4 -> AssetsR.drawable.highscores_4 to Color(0xFFFCB9FF)
                else -> AssetsR.drawable.highscores_5 to Color(0xFF5F3509)
            }
        EloImage(icon, Modifier.fillMaxSize(), null)
        Text(text, color = textColor, style = EloTheme.typography.button)
    }
}
