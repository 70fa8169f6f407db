/*
 * Holds a MessageType plus DictionaryResponseData as an SdkMessageWithData;
 * DictionaryResponseMessageJsonAdapter converts it to and from JSON.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.DictionaryResponseData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DictionaryResponseMessage(
    override val type: MessageType,
    override val data: DictionaryResponseData
) : SdkMessageWithData
