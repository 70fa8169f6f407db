/*
 * Carries an optional manual section name as an SDK message payload.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ManualSectionData(val section: String?): SdkMessageData
