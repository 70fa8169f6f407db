/*
 * Optional game IDs plus open and banned switches for a group, false by default.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupAttributes(
    val gameIds: Set<String>? = null,
    val openGroup: Boolean = false,
    val bannedGroup: Boolean = false
)
