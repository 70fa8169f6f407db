/*
 * Extends the shared SDK bridge so that custom-card messages from the web view go to a Listener
 * instead of producing a new bridge state. onMessageFromWebView handles open and dismiss messages
 * by calling the listener and returning null. Every other message type is passed to the base class
 * handling. The constructor forwards its arguments to the base bridge, passing null in the sixth
 * position.
 */
package com.obledex.app.customcard.ui.sdkbrigebased

import android.content.Context
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.game.dictionary.DictionaryRequestProcessor
import com.obledex.app.game.sdkbridge.CustomCardOpenData
import com.obledex.app.game.sdkbridge.MessageType
import com.obledex.app.game.sdkbridge.SdkMessage
import com.obledex.app.game.sdkbridge.SdkMessageWithData
import com.obledex.app.game.sdkbridge.bloc.AbstractSdkBridge
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

class CustomCardSdkBridge(
    matchContext: AbstractMatchContext,
    actorUserId: String,
    files: GamePackageFiles,
    jsonUtils: JsonUtils,
    dictionaryRequestProcessor: DictionaryRequestProcessor,
    context: Context,
    lifecycle: EloLifecycle,
    private val listener: Listener,
) : AbstractSdkBridge(
    matchContext,
    actorUserId,
    files,
    jsonUtils,
    dictionaryRequestProcessor,
    null,
    context,
    lifecycle,
) {

    /**
     * Receives the open and dismiss requests, on whichever thread calls onMessageFromWebView.
     */
    interface Listener {
        fun onCustomCardOpen(url: String, trackingId: String?)
        fun onCustomCardDismiss()
    }

    override fun onMessageFromWebView(
        state: SdkBridgeState,
        message: SdkMessage,
    ): SdkBridgeState? = when (message.type) {
        MessageType.MESSAGE_CC_OPEN -> {
            (message as SdkMessageWithData)
            // An open message must carry CustomCardOpenData. A missing payload throws
            // IllegalStateException, and a message that is not SdkMessageWithData fails the cast
            // above with ClassCastException.
            val data = message.data as CustomCardOpenData? ?: throw IllegalStateException()
            listener.onCustomCardOpen(url = data.url, trackingId = data.trackingId)
            null
        }

        MessageType.MESSAGE_CC_DISMISS -> {
            listener.onCustomCardDismiss()
            null
        }

        else -> super.onMessageFromWebView(state, message)
    }
}
