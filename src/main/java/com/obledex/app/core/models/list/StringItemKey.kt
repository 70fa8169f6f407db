package com.obledex.app.core.models.list

/**
 * An [ItemKey] made of one unique String value.
 */
data class StringItemKey(val value: String) : ItemKey
