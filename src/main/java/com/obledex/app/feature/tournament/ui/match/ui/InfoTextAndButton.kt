/*
 * Bundles optional info text and its inline content map, an optional SetButtonData button and two
 * flags, each defaulting to null, empty or false.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.text.AnnotatedString

import com.obledex.app.game.sdkbridge.SetButtonData

private data class InfoTextAndButton(
    val infoText: AnnotatedString? = null,
    val inlineContent: Map<String, InlineTextContent> = emptyMap<String, InlineTextContent>(),
    val button: SetButtonData? = null,
    val isActorActive: Boolean = false,
    val isHint: Boolean = false,
)
