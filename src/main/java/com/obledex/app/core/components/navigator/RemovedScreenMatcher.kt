package com.obledex.app.core.components.navigator

// Matches screens of the event's host that are no longer in the reported ids and collects them as removed
internal class RemovedScreenMatcher(event: Any, ids: HashSet<NavigationDestination.Id>, removed: MutableList<Screen>) : Function1<Screen, Boolean> {
    val event: Any

    val ids: HashSet<NavigationDestination.Id>

    val removed: MutableList<Screen>

    init {
        this.event = event
        this.ids = ids
        this.removed = removed
    }


    /**
     * Screens belonging to other hosts never match. Each call that returns true appends to
     * removed, so testing the same screen twice records it twice.
     */
    override operator fun invoke(screen: Screen): Boolean {
        val event: Any = this.event
        val ids: HashSet<NavigationDestination.Id> = this.ids
        val removed: MutableList<Screen> = this.removed
        val cond: Boolean = screen.destination.host == (event as NavigatorControllerEvent.StateChanged).host && !(ids.contains(
            screen.id
        ))

        if (cond) {
            removed.add(screen)
        }

        return cond
    }
}
