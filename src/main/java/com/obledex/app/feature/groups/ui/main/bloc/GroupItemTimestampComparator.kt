/*
 * Sorts group items by timestamp in descending order, so the newest comes first.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.feature.groups.domain.models.GroupItem

class GroupItemTimestampComparator : Comparator<GroupItem> {
    override fun compare(o1: GroupItem, o2: GroupItem): Int =
        o2.timestamp.compareTo(o1.timestamp)
}
