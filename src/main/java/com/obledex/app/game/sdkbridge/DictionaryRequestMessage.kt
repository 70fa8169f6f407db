/*
 * Holds a MessageType and DictionaryRequestData as an SdkMessageWithData;
 * DictionaryRequestMessageJsonAdapter converts it to and from JSON.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.DictionaryRequestData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DictionaryRequestMessage(
    override val type: MessageType,
    override val data: DictionaryRequestData
) : SdkMessageWithData
