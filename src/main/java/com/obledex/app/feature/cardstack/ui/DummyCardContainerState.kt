/*
 * No-op container with one page at index 0; scrollToPage ignores its argument.
 */
package com.obledex.app.feature.cardstack.ui

internal object DummyCardContainerState : CardContainerState {
    override val pageCount: Int = 1
    override val defaultPageIndex: Int = 0
    override fun scrollToPage(pageIndex: Int) {}
}
