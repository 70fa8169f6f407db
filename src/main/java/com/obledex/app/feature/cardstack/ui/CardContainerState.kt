package com.obledex.app.feature.cardstack.ui

/**
 * State of a paged card container.
 */
interface CardContainerState {
    /**
     * Index of the default page of the container.
     */
    val defaultPageIndex: Int

    /**
     * Number of pages in the container.
     */
    val pageCount: Int

    /**
     * Programmatically scroll to [pageIndex].
     */
    fun scrollToPage(pageIndex: Int)
}
