/*
 * Puts monthly groups first, then weekly ones, then every other type.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.core.business.group.PublicGroupType
import com.obledex.app.core.business.group.publicGroupType
import com.obledex.app.feature.groups.domain.models.GroupItem

// Orders groups by public group type rank, highest rank first.
class GroupItemTypeComparator : Comparator<GroupItem> {
    override fun compare(o1: GroupItem, o2: GroupItem): Int {
        // The ranks are MONTHLY 3, WEEKLY 2 and anything else 0. For a monthly o1 and a weekly o2,
        // 2.compareTo(3) is negative, so o1 goes first.
        fun GroupItem.typeKey(): Int = when (group.publicGroupType) {
            PublicGroupType.WEEKLY -> 2
            PublicGroupType.MONTHLY -> 3
            else -> 0
        }
        return o2.typeKey().compareTo(o1.typeKey())
    }
}
