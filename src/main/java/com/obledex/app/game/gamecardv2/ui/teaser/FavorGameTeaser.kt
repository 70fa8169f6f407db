/*
 * Builds the dialog body that invites the user, after a given round, to bookmark a game package as
 * a favorite, with a bookmark badge where a price would sit. FavorGameTeaser gets EloNavigation
 * from Koin. The main button calls onClose(false) and then opens the bookmark replacement screen
 * with the package id and the challenge id. "Maybe later" only calls onClose(true).
 */
package com.obledex.app.game.gamecardv2.ui.teaser

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.obledex.app.compose.ui.BookmarkBadge
import com.obledex.app.game.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.ui.common.ButtonWithPrice
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ReplaceGameBookmarkArgs
import com.obledex.app.core.components.screen.ScreenName
import org.koin.compose.koinInject

internal val favorGameTeaserTitle: @Composable () -> Unit = {
    Text(
        stringResource(R.string.favor_game_teaser_title),
        textAlign = TextAlign.Center,
    )
}

/**
 * The BoxScope receiver fits the text slot of ButtonWithPrice. This is kept as one shared
 * top-level instance.
 */
internal val favorGameTeaserButton: @Composable BoxScope.() -> Unit = {
    Text(
        stringResource(R.string.favor_game_teaser_button),
        textAlign = TextAlign.Center,
    )
}

/**
 * Adapts BookmarkBadge to the RowScope price slot, so the button shows a badge instead of a price.
 */
internal val favorGameBookmarkBadge: @Composable RowScope.() -> Unit = {
    BookmarkBadge()
}

/**
 * challengeId defaults to null and is forwarded unchanged, null included, inside
 * ReplaceGameBookmarkArgs.
 */
@Composable
fun FavorGameTeaser(
    gamePackage: GamePackage,
    round: Int,
    challengeId: String? = null,
    onClose: (Boolean) -> Unit
) {
    val navigation = koinInject<EloNavigation>()

    // The message is formatted with round first and the package name second, so the string's
    // placeholders must follow that order.
    DialogContent(
        title = favorGameTeaserTitle,
        message = {
            Text(stringResource(R.string.favor_game_teaser_message, round, gamePackage.name))
        },
        buttons = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Closes the teaser and opens the bookmark replacement screen for this game
                val onFavorGameClick = {
                    onClose(false)
                    navigation.navigate(
                        ScreenName.ReplaceGameBookmark,
                        ReplaceGameBookmarkArgs(
                            favoredGameId = gamePackage.id,
                            challengeId = challengeId
                        )
                    )
                }
                // Because onFavorGameClick calls onClose(false) before navigate, the caller hears
                // of the choice before the new screen is requested.
                ButtonWithPrice(
                    text = favorGameTeaserButton,
                    price = favorGameBookmarkBadge,
                    onClick = onFavorGameClick
                )
                // Reuses the shared "maybe later" string. Its only effect is onClose(true).
                EloTextButton(
                    onClick = { onClose(true) },
                    text = stringResource(R.string.favor_game_teaser_maybe_later),
                    color = EloTheme.colors.secondaryColor,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }
        }
    )
}
