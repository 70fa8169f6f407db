/*
 * Models a paging row that loads more entries above or below an offset.
 */
package com.obledex.app.ui.rankings.model

data class LoadMoreItem(
    val offset: Int,
    val direction: Direction,
    val isBusy: Boolean = false,
) {
    sealed class Direction {
        object Up : Direction()
        object Down : Direction()

        override fun toString(): String = when (this) {
            is Up -> "up"
            is Down -> "down"
        }
    }

    /**
     * Example: offset 40 with Down yields load_more[40:down].
     */
    val id = "load_more[" + offset + ':' + direction.toString() + ']'
}
