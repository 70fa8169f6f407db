package com.obledex.app.core.models.list

/**
 * An object that uniquely identifies an [Item].
 *
 * To make the keys unique, the id is paired with a section name.
 */
data class IdSectionItemKey(val id: Any, val section: String): ItemKey
