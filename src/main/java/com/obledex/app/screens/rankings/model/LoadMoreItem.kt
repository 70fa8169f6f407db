/*
 * Models a load-more row that pages the rankings up or down from an offset, with a flag for a
 * request in progress.
 */
package com.obledex.app.screens.rankings.model

data class LoadMoreItem (
    val offset: Int,
    val direction: Direction,
    val isBusy: Boolean = false,
) {
    sealed class Direction {
        object Up : Direction() {
            override fun toString() = "up"
        }

        object Down : Direction() {
            override fun toString() = "down"
        }
    }

    /**
     * Direction's toString supplies the suffix, so offset 40 downward gives load_more[40:down].
     */
    val id get() = "load_more[$offset:$direction]"
}
