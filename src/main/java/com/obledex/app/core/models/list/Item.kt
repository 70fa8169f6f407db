package com.obledex.app.core.models.list

/**
 * Content equality falls back to equals unless overridden to ignore some fields.
 */
interface Item {
    /**
     * The key that identifies this [Item] within a list.
     */
    val id: ItemKey

    /**
     * Returns true if the given [Item] has the same content as this one.
     */
    fun isContentTheSame(other: Item): Boolean = this == other
}
