/*
 * Message carrying a ManualSectionData payload. Its type defaults to MESSAGE_SHOW_MANUAL_SECTION
 * when the constructor is called without one.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.ManualSectionData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShowManualSectionMessage(
  override val type: MessageType = MessageType.MESSAGE_SHOW_MANUAL_SECTION,
  override val data: ManualSectionData
) : SdkMessageWithData
