package com.obledex.app.feature.cardstack.ui

import com.obledex.app.core.android.lifecycle.EloLifecycle

internal class DefaultDeriveCardLifecycleState(
    private val parentState: DefaultCardContainerState
) {
    /**
     * Only the current page, with no drag and no running scroll animation, may be Resumed.
     */
    operator fun invoke(pageIndex: Int, delegateLifecycleState: EloLifecycle.State): EloLifecycle.State {
        return when (delegateLifecycleState) {
            // While a drag is active every page, even non-current ones, is Started; a running
            // scroll without a drag leaves all pages Created.
            EloLifecycle.State.Resumed ->
                when {
                    // If we are not dragging and the current page is the one in question show the card as resumed
                    parentState.dragDataState.value == null &&
                        pageIndex == parentState.currentPage.value &&
                        !parentState.scrollOffset.isRunning ->
                        EloLifecycle.State.Resumed

                    // If we are dragging show the card as started
                    parentState.dragDataState.value != null ->
                        EloLifecycle.State.Started

                    // If we are not dragging and the card is not the settled current page show the card as created
                    else ->
                        EloLifecycle.State.Created
                }

            else ->
                when {
                    // If the current page is not the one in question show the card as created
                    pageIndex != parentState.currentPage.value ->
                        EloLifecycle.State.Created

                    // Use most fitting lifecycle state
                    else ->
                        delegateLifecycleState
                }
        }
    }
}
