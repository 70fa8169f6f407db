/*
 * Pairs a message type with an UpdatePlayerNameData payload. Because of the JsonClass annotation,
 * Moshi reads and writes it through UpdatePlayerNameMessageJsonAdapter.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SdkMessageData
import com.obledex.app.core.business.game.sdkbridge.UpdatePlayerNameData
import com.squareup.moshi.JsonClass
import kotlin.reflect.KClass

@JsonClass(generateAdapter = true)
data class UpdatePlayerNameMessage(
    override val type: MessageType,
    override val data: UpdatePlayerNameData,
) : SdkMessageWithData {
    /**
     * Both getData overloads only forward to the SdkMessageWithData default implementation, adding
     * no behaviour of their own.
     */
    override fun <T : SdkMessageData> getData(c: Class<T>): T = super<SdkMessageWithData>.getData(c)

    override fun <T : SdkMessageData> getData(kc: KClass<T>): T = super<SdkMessageWithData>.getData(kc)
}
