/*
 * Renders the information page shown before an onboarding puzzle run. It is a scrollable list with
 * a headline, a subline, a trophy, an optional content-language picker, an optional video preview
 * that opens a full-screen dialog, and a link to the game manual. Below the list, a pinned button
 * starts the next run. Language picks and run starts are sent upward through onEvent, while the
 * manual link navigates directly through an injected EloNavigation. The preview data and video
 * player state are created once at the top, so the inline preview and the dialog video share one
 * player.
 */
package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.calculateDefaultWidthFraction
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.rememberVideoPlayerState
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameManualArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.ui.common.PuzzleListDivider
import com.obledex.app.feature.puzzle.ui.common.PuzzlePreview
import com.obledex.app.feature.puzzle.ui.common.PuzzlePreviewVideo
import com.obledex.app.feature.puzzle.ui.common.PuzzleTrophy
import com.obledex.app.feature.puzzle.ui.common.puzzleColors
import com.obledex.app.feature.puzzle.ui.common.rememberPuzzlePreviewData
import com.obledex.app.feature.puzzle.ui.dailypuzzle.PuzzleLanguages
import com.obledex.app.feature.puzzle.ui.onboardingpuzzle.OnboardingPuzzleViewModel.Event
import com.obledex.app.feature.puzzle.ui.onboardingpuzzle.OnboardingPuzzleViewModel.PageName
import com.obledex.app.feature.tournament.domain.models.Trophy

import java.util.Locale

import org.koin.compose.koinInject

/**
 * Composable function: currentRunIndex is zero-based and is compared against puzzle.runCount to
 * decide whether the bottom start button appears at all.
 */
@Composable
internal fun InfoPage(
    currentRunIndex: Int,
    puzzle: OnboardingPuzzle,
    gamePackage: GamePackage,
    contentLanguages: List<Language>?,
    selectedContentLanguage: String?,
    videoUrl: String?,
    modifier: Modifier = Modifier,
    onEvent: (Event) -> Unit
) {
    // Built from gamePackage and videoUrl and may be null, so every read below goes through a safe
    // call.
    val previewData by rememberPuzzlePreviewData(
        gamePackage = gamePackage,
        videoUrl = videoUrl
    )
    // While previewData is null, url and cacheKey are null. Autoplay is requested only when
    // autoplay is exactly true, so a null previewData counts as false.
    val videoPlayerState = rememberVideoPlayerState(
        url = previewData?.videoUrl,
        cacheKey = previewData?.videoUrl,
        playWhenReady = previewData?.autoplay == true
    )
    val colors = puzzleColors(gamePackage)

    // The outer Column lets the LazyColumn take all remaining height via weight(1F), which keeps
    // the start button fixed at the bottom instead of scrolling away.
    Column(
        modifier = modifier,
    ) {
        LazyColumn(
            modifier = Modifier.weight(1F),
            contentPadding = PaddingValues(vertical = 20.dp)
        ) {
            // Each item uses a fixed string key, so the list keeps item identity when the optional
            // language and video items appear or disappear.
            item(key = "header") {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    PuzzleListDivider(
                        colors = colors,
                        text = stringResource(id = R.string.onboaring_puzzle_info_headline)
                    )

                    // The format arguments are passed in a fixed order, puzzle.runCount then
                    // gamePackage.name, which must match the placeholders in the string resource.
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 24.dp, end = 24.dp, top = 15.dp),
                        text = stringResource(
                            id = R.string.onboaring_puzzle_info_subline,
                            puzzle.runCount,
                            gamePackage.name
                        ),
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.body2
                    )

                    // The trophy is always Trophy.BluePuzzle here, sized 106 dp, regardless of the
                    // puzzle.
                    PuzzleTrophy(
                        Trophy.BluePuzzle,
                        gamePackage,
                        Modifier.size(106.dp)
                    )
                }
            }

            // Only a null list hides the picker; an empty list still adds the item.
            if (contentLanguages != null) {
                item(key = "languages") {
                    // The selection callback is remembered with onEvent as its key, so it is
                    // rebuilt only when onEvent changes. The locale is read from the device
                    // default on each composition.
                    PuzzleLanguages(
                        colors = colors,
                        contentLanguages = contentLanguages,
                        selectedContentLanguage = selectedContentLanguage,
                        locale = Locale.getDefault(),
                        onContentLanguageSelected = remember(onEvent) { { onEvent(Event.ContentLanguageSelected(it)) } }
                    )
                }
            }

            // This section depends on the videoUrl parameter, not on previewData, so it can show
            // while previewData is still null.
            if (videoUrl != null) {
                item(key = "info") {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        PuzzleListDivider(
                            colors = colors,
                            text = stringResource(id = R.string.onboaring_puzzle_info_manual_headline)
                        )

                        // On dismiss, the dialog flag is cleared and playWhenReady is set to
                        // false, so closing the dialog stops the shared player from playing on its
                        // own. usePlatformDefaultWidth = false lets the content span the full
                        // screen width.
                        val displayVideoDialog = showDialog(
                            onDismissRequest = remember(videoPlayerState) { { show: MutableState<Boolean> -> show.value = false; videoPlayerState.playWhenReady = false } },
                            properties = DialogProperties(usePlatformDefaultWidth = false)
                        ) { dialogParams ->
                            Box(
                                modifier = Modifier.fillMaxSize()
                            ) {
                                // The video is a centered square (aspectRatio 1f) at full width,
                                // using the same player state as the inline preview below.
                                PuzzlePreviewVideo(
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .fillMaxWidth()
                                        .aspectRatio(1f)
                                        .clip(RoundedCornerShape(12.dp)),
                                    gamePackage = gamePackage,
                                    state = videoPlayerState,
                                    previewData = previewData
                                )
                            }
                        }

                        // Tapping the 224 dp preview sets the dialog flag to true, which opens the
                        // full-screen video. clickableNoIndication makes the tap show no visual
                        // feedback.
                        PuzzlePreview(
                            modifier = Modifier
                                .padding(top = 20.dp)
                                .size(224.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .clickableNoIndication(
                                    onClick = remember(displayVideoDialog) { { displayVideoDialog.value = true } }
                                ),
                            gamePackage = gamePackage,
                            state = videoPlayerState,
                            previewData = previewData
                        )
                    }
                }
            }

            // EloNavigation is taken from Koin inside the item, so the lookup only happens when
            // this item is composed.
            item(key = "manual") {
                val navigation = koinInject<EloNavigation>()

                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    EloTextButton(
                        onClick = remember(navigation, gamePackage) {
                            {
                                // Opens the GameManual screen for this game's id, with the fixed
                                // anchor "puzzle".
                                navigation.navigate(
                                    screenName = ScreenName.GameManual,
                                    args = GameManualArgs(
                                        gameId = gamePackage.id,
                                        anchor = "puzzle"
                                    )
                                )
                            }
                        },
                        text = stringResource(id = R.string.onboaring_puzzle_info_manual_button_label),
                        color = EloTheme.colors.secondaryColor,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(top = 12.dp)
                    )
                }
            }
        }

        // The button is shown only while runs remain. For example, with runCount 3 it appears for
        // indices 0, 1 and 2 and is hidden at index 3.
        if (currentRunIndex < puzzle.runCount) {
            EloSurface(
                modifier = Modifier.fillMaxWidth(),
                elevation = 10.dp
            ) {
                // The label passes currentRunIndex + 1, so index 0 reads as run 1. The event below
                // uses the zero-based index unchanged.
                EloButton(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(vertical = 15.dp)
                        .fillMaxWidth(calculateDefaultWidthFraction(45.dp)),
                    text = stringResource(id = R.string.onboarding_puzzle_to_puzzle_n, currentRunIndex + 1),
                    onClick = remember(onEvent, currentRunIndex) {
                        {
                            // Asks the view model to load the Run page for the current index. The
                            // callback is remembered with onEvent and currentRunIndex as keys, so
                            // it never sends a stale index.
                            onEvent(
                                Event.LoadPage(
                                    page = PageName.Run(currentRunIndex)
                                )
                            )
                        }
                    }
                )
            }
        }
    }
}
