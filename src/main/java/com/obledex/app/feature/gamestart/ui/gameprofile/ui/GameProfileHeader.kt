/*
 * Renders a game's profile header as a column: a full-width stripe, a centred wrapping row of icon
 * buttons, and optionally a rounded preview square. GameProfileHeader builds the language-chooser
 * flag and passes it down to Buttons. Buttons decides which buttons appear from its inputs. Clicks
 * go through the navigator read from LocalNavigator, except the video button, which starts an
 * Android activity from the local context.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.compose.ui.gamepackage.GamePreview
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.core.android.drawable.IconCard
import com.obledex.app.core.application.asActionViewIntent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.OpenGamesArgs
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.navigator.ReplaceGameBookmarkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.feature.gamestart.ui.common.rememberChooseGameLanguage
import com.obledex.app.feature.gamestart.ui.desktop.LocalNavigator
import com.obledex.app.ui.assets.R

@Composable
fun GameProfileHeader(
    actor: User,
    gamePackage: GamePackage,
    language: String?,
    bookmark: GameBookmark?,
    modifier: Modifier = Modifier,
    isChangeFavoriteGame: Boolean = false,
    isFavorable: Boolean = false,
    withGamePreview: Boolean = false,
    activeMatchCount: Int = 0,
    onChangeLanguage: ((String) -> Unit)? = null,
) {
    val colors = EloTheme.colors
    // Buttons always needs a MutableState. Without onChangeLanguage, a locally remembered false
    // flag is used: the language button can still set it, but nothing in this file reads it
    // afterwards.
    val chooseGameLanguage = if (onChangeLanguage != null) {
        rememberChooseGameLanguage(gamePackage.name, gamePackage.contentLanguages) { onChangeLanguage(it) }
    } else {
        remember { mutableStateOf(false) }
    }

    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // The stripe has a fixed height of 68dp and spans the full width, so the header starts at
        // the same height for every game.
        GamePackageStripe(
            gamePackage,
            modifier = Modifier.fillMaxWidth().height(68.dp),
        )

        Buttons(
            colors = colors, gamePackage = gamePackage,
            isChangeFavoriteGame = isChangeFavoriteGame,
            isFavorable = isFavorable,
            bookmark = bookmark,
            actor = actor,
            activeMatchCount = activeMatchCount,
            language = language,
            chooseGameLanguage = chooseGameLanguage,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 15.dp)
        )

        // The preview is a 208dp square clipped to 10dp rounded corners. It is centred on its own,
        // even though the column aligns its other children to the start.
        if (withGamePreview) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(208.dp)
                    .clip(RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.TopStart,
            ) {
                GamePreview(gamePackage, Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * Lays out the icon buttons in a FlowRow, which wraps them onto new lines when the width runs out
 * and keeps them 15dp apart and centred. Each button is added only when its own condition holds,
 * so the row can hold just the help button.
 */
@Composable
private fun Buttons(
    colors: EloColors,
    gamePackage: GamePackage,
    isChangeFavoriteGame: Boolean,
    isFavorable: Boolean,
    bookmark: GameBookmark?,
    actor: User,
    activeMatchCount: Int,
    language: String?,
    chooseGameLanguage: MutableState<Boolean>,
    modifier: Modifier,
) {
    val navigator = LocalNavigator.current
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(15.dp, Alignment.CenterHorizontally)
    ) {
        // The buttons share one neutral colour set, and the favourite button also takes its
        // background from it.
        val buttonColors = EloButtonDefaults.buttonColors(
            backgroundColor = colors.neutralLightColor,
            contentColor = colors.contentColor,
        )

        // The video button appears only when the localization has an explainVideo. The click reads
        // the URL again when it fires instead of capturing it here.
        if (gamePackage.localization?.explainVideo != null) {
            val context = LocalContext.current
            EloIconButton(
                painterResource(R.drawable.icon_youtube),
                onClick = {
                    val url = gamePackage.localization?.explainVideo
                    context.startActivity(
                        url?.asActionViewIntent()
                    )
                },
                colors = buttonColors
            )
        }

        // The help button is unconditional and opens the manual by package id.
        EloIconButton(
            painterResource(R.drawable.icon_help),
            onClick = {
                navigator.navigate(ScreenName.GameManual, gamePackage.id)
            },
            colors = buttonColors
        )

        // Rankings are offered when the user has bookmarked this game or holds premium; either one
        // is enough.
        if (bookmark != null || actor.premium) {
            EloIconButton(
                painterResource(R.drawable.icon_statistics),
                onClick = {
                    navigator.navigate(
                        ScreenName.Rankings,
                        RankingsArgs(gamePackage)
                    )
                },
                colors = buttonColors
            )
        }

        // The open-games button appears only for a positive count, and its icon resource is picked
        // from that count by IconCard.
        if (activeMatchCount > 0) {
            EloIconButton(
                painterResource(IconCard.iconCardResId(activeMatchCount)),
                onClick = {
                    navigator.navigate(
                        ScreenName.OpenGames,
                        OpenGamesArgs.ForGame(gamePackage.id)
                    )
                },
                colors = buttonColors
            )
        }

        // Requiring a non-empty contentLanguages list keeps first() below from throwing, and
        // requiring a language keeps the flag from showing with no selection.
        if (language != null && gamePackage.contentLanguages.isNotEmpty()) {
            EloIconButton(
                onClick = { chooseGameLanguage.value = true },
                background = colors.neutralLightColor,
            ) {
                // Falls back to the first content language if the selected one isn't offered
                val iniLanguage = remember(language) {
                    // For example, with contentLanguages ["de", "en"], language "en" shows "en"
                    // and language "fr" shows "de". The result is remembered per language value.
                    gamePackage.contentLanguages.find {
                        it == language
                    } ?: gamePackage.contentLanguages.first()
                }
                LanguageFlag(
                    iniLanguage, modifier = Modifier.size(16.dp)
                )
            }
        }

        // The favourite button is hidden while a favourite game is being changed, and shown
        // otherwise only if the game is favourable.
        if (!isChangeFavoriteGame && isFavorable) {
            // Reads the enabled-state background so this button matches the others, which use the
            // same colours.
            val background = buttonColors.backgroundColor(true).value
            EloIconButton(
                onClick = {
                    if (bookmark == null)
                        navigator.navigate(
                            ScreenName.ReplaceGameBookmark,
                            ReplaceGameBookmarkArgs(gamePackage.id, null)
                        )
                    else {
                        // This is the bookmark's position in the user's bookmarks; if no entry
                        // matches it becomes the list size, or 0 for a null list. For example,
                        // with bookmarks for packages A, B and C, a bookmark for B gives 1, and a
                        // bookmark for a package not in the list gives 3.
                        val index = actor.gameBookmarks?.indexOfFirstOrNull {
                            it.packageId == bookmark.packageId
                        } ?: (actor.gameBookmarks?.size ?: 0)
                        // An existing bookmark leads to game start with that index and a Temporary
                        // bookmark type, while a missing one leads above to ReplaceGameBookmark
                        // with a null second argument.
                        navigator.navigate(
                            ScreenName.GameStart,
                            GameStartArgs.SelectFavoriteGame(
                                index,
                                GameBookmarkType.Temporary
                            )
                        )
                    }
                },
                background = background,
            ) {
                // An outline icon in the content colour means the game is not bookmarked, and a
                // filled icon in the secondary colour means it is. The icon has no content
                // description.
                Icon(
                    painterResource(
                        if (bookmark == null) R.drawable.icon_favorite else R.drawable.icon_favorite_filled
                    ),
                    null,
                    Modifier.size(18.dp),
                    tint = if (bookmark == null) colors.contentColor else colors.secondaryColor,
                )
            }
        }
    }
}
