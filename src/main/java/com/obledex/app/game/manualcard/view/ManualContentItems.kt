/*
 * Builds the manual card's list content: an optional explain video item, then, when a howto URL is
 * present, a howto image with a centred link row and a square WebView showing the manual. Each
 * invoke reads the view state and emits these items in a fixed order with fixed keys.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewState

import kotlinx.coroutines.CoroutineScope

/**
 * Being a (LazyListScope) -> Unit lets an instance serve as a lazy column's content lambda, with
 * colour, scope and scroll state fixed at construction.
 */
private class ManualContentItems(
    private val state: ManualCardViewState,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val textColor: Color,
    private val context: MatchContext,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val matchContext = state.matchContext
        val gamePackage = matchContext?.gamePackage

        // Explain video
        val explainVideo = gamePackage?.localization?.explainVideo
        // A null anywhere from match context to localization skips the video, so the list starts
        // with the howto item or stays empty.
        if (explainVideo != null) {
            // Fixed keys keep item identity across recompositions; with both a video and a howto
            // URL there are three items, with only the URL two.
            lazyColumn.item(key = "explain_video") {
                ManualExplainVideo(explainVideo, gamePackage)
            }
        }

        // Howto image + manual WebView
        if (state.howtoUrl != null) {
            // Read once so the item lambda captures the value just checked.
            val howtoUrl = state.howtoUrl

            lazyColumn.item(key = "howto") {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // aspectRatio(1f) keeps the image square, its height following the full width.
                    EloImage(
                        url = howtoUrl,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f),
                    )

                    // The whole row is the click target, handled with the list state and
                    // explainVideo.
                    Row(
                        modifier =
                            Modifier
                                .padding(top = 8.dp)
                                .fillMaxWidth()
                                .clickable(onClick = manualHowtoClick(coroutineScope, listState, explainVideo)),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // No description, because the Text beside it carries the label.
                        Icon(
                            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_expand_more),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = textColor,
                        )
                        Text(
                            text = stringResource(com.obledex.app.game.R.string.manual_card_to_manual_label),
                            color = textColor,
                            style = EloTheme.typography.overlineBold,
                        )
                    }
                }
            }

            // Full manual rendered in a WebView
            lazyColumn.item(key = "webview") {
                // The URL comes from the constructor's context, not state.matchContext; the lambda
                // clears the WebView background so what lies behind shows through.
                ScrollingWebView(
                    url = context.gamePackage.manualUrl(),
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f),
                ) { webView ->
                    webView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                }
            }
        }
    }
}
