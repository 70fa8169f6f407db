/*
 * Models a start-match list entry, optionally tied to a game package or a friend list, with match
 * counts; its id and content check decide when a list treats two entries as the same row or the
 * same content.
 */
package com.obledex.app.screens.games.model

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey

data class StartMatchItem(
    val gamePackage: GamePackage? = null,
    val friends: List<User>? = null,
    val poolMatchCount: Int = 0,
    val actorMatchCount: Int? = 0
): Item {
    /**
     * With no package, null friends gives "start_match[pool]" and any non-null list, even empty,
     * gives "start_match[friends]".
     */
    override val id: ItemKey = itemKey("start_match[${gamePackage?.id ?: if(friends == null) "pool" else "friends"}]")

    override fun isContentTheSame(other: Item): Boolean {
        // Package and friends are compared by reference, so equal but separate lists count as
        // changed; any other Item type gives false.
        return (other as? StartMatchItem)?.let { item ->
            item.gamePackage === gamePackage && item.friends === friends &&
                    item.poolMatchCount == poolMatchCount &&
                    item.actorMatchCount == actorMatchCount
        } ?: false
    }

}
