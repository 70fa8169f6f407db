/*
 * Wraps an SDK message with its type and a payload kept as an untyped string-keyed map, so any
 * payload shape can be carried.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SdkMessageData
import com.squareup.moshi.JsonClass
import kotlin.reflect.KClass

@JsonClass(generateAdapter = true)
data class UnknownSdkMessage(
    override val type: MessageType,
    override val data: Map<String, Any?>,
) : SdkMessageWithData {
    /**
     * Both getData overloads forward unchanged to the SdkMessageWithData default implementation.
     */
    override fun <T : SdkMessageData> getData(c: Class<T>): T = super<SdkMessageWithData>.getData(c)

    override fun <T : SdkMessageData> getData(kc: KClass<T>): T = super<SdkMessageWithData>.getData(kc)
}
