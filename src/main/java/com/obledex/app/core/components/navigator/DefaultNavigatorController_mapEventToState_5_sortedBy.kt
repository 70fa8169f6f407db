/*
 * Orders two screens by ascending timestamp, the same key the backstack is sorted by.
 */
package com.obledex.app.core.components.navigator

public class DefaultNavigatorController_mapEventToState_5_sortedBy<T> : Comparator<Screen> {
    override fun compare(a: Screen, b: Screen): Int {
        return compareValues(a.timestamp, b.timestamp)
    }
}
