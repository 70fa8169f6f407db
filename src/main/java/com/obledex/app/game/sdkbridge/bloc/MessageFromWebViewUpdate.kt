/*
 * Builds an info text from an SDK display message and pushes it into the bridge state as a message
 * update.
 */
package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.sdkbridge.DisplayMessageData

/** Handle incoming informative messages from SDK and map them to [SdkBridgeInfoText] */
internal suspend fun AbstractSdkBridge.onMessageFromWebView(
    data: DisplayMessageData,
    match: Match,
) {
    // A null level falls back to Regular without calling valueOfSdkName.
    val level = data.level?.let { SdkBridgeInfoText.Level.valueOfSdkName(it) } ?: SdkBridgeInfoText.Level.Regular
    val (title, description) =
        textTemplateConverter.toInfoText(data, match, files)
    val infoText = SdkBridgeInfoText(title, description, level)
    updateState(messageTextUpdate(infoText))
}
