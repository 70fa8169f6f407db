/*
 * Wraps one MessageLog as SdkMessageData, with a Moshi-generated JSON adapter.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageLogData(val log: MessageLog) : SdkMessageData
