/*
 * Orders PointsSubline entries by ascending points only.
 */
package com.obledex.app.feature.tournament.ui.match.ui

private object PointsSublineComparator : Comparator<PointsSubline> {

        override fun compare(o1: PointsSubline, o2: PointsSubline): Int {
                // Equal points compare as zero, whatever the subline says.
                return compareValues(o1.points, o2.points)
        }
}
