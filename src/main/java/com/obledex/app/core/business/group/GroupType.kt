/*
 * A sealed class used as an open enumeration: each known group type is a singleton object, and
 * Unknown carries any other name, so looking up a type string never fails.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.json.EnumClass

sealed class GroupType(override val name: String) : EnumClass{

    object Beta : GroupType("Beta")
    object Blacklist : GroupType("Blacklist")
    object Friend : GroupType("Friend")
    object FriendRequest : GroupType("FriendRequest")
    object Game : GroupType("Game")
    object News : GroupType("News")
    object Private : GroupType("Private")
    object Public : GroupType("Public")
    object RecentOpponent : GroupType("RecentOpponent")
    class Unknown(value: String) : GroupType(value)

    override fun compareTo(ec: EnumClass): Int {
        return super.compareTo(ec)
    }

    override fun toString(): String {
        return name
    }

    companion object {

        /**
         * Built once, on first use, from the sealed subclasses that are objects; Unknown has no
         * object instance and is left out.
         */
        private val nameMap: Map<String, GroupType> by lazy {
            GroupType::class.sealedSubclasses.mapNotNull {
                it.objectInstance?.let { it.name.to(it) }
            }.toMap()
        }

        fun valueOf(name: String): GroupType {
            // An unrecognised name creates a new Unknown on each call.
            return nameMap[name] ?: Unknown(name)
        }
    }
}
