package com.obledex.app.core.models.list

import java.util.UUID

/**
 * Model for a list divider
 *
 * @param id Id of the item
 */
data class ListDivider(
    val id: String = UUID.randomUUID().toString(),
    val headline: String,
    val image: Int? = null,
    val textColor: Int? = null,
    val backgroundColor: Int? = null,
    val premium: Boolean = false,
    val gradient: Boolean = false,
    val hint: String? = null
)
