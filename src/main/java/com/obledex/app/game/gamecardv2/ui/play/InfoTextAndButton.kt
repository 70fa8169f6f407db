/*
 * Holds styled info text with its inline content map and an optional button; isHint defaults to
 * false, and isActorActive must be passed in.
 */
package com.obledex.app.game.gamecardv2.ui.play

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.text.AnnotatedString
import com.obledex.app.game.sdkbridge.SetButtonData

internal data class InfoTextAndButton(
    val infoText: AnnotatedString?,
    val inlineContent: Map<String, InlineTextContent>,
    val button: SetButtonData?,
    override val isActorActive: Boolean,
    override val isHint: Boolean = false
) : InfoText
