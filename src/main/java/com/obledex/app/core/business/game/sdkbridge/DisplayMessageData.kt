/*
 * A message payload whose text, template, variables and level are all optional and default to
 * null.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayMessageData(
    val text: String? = null,
    val template: String? = null,
    val variables: List<Map<String, Any>>? = null,
    val level: String? = null
) : SdkMessageData
