/*
 * Holds free-form user attributes as a string-keyed map that is empty by default.
 */
package com.obledex.app.core.business.user

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserAttributes(
    val map: Map<String, Any> = emptyMap()
)
