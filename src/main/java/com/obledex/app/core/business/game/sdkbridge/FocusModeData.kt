/*
 * An SDK message payload that holds a single required focusMode flag.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FocusModeData(val focusMode: Boolean) : SdkMessageData
