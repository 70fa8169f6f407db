/*
 * Models unlockable lanes as fixed singletons plus an Unknown case that carries any other name.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.json.EnumClass

sealed class UnlockedLane(override val name: String) : EnumClass {
    object InvitationBonus : UnlockedLane("invitationBonus")

    object GameOfTheWeek : UnlockedLane("gameOfTheWeek")

    /**
     * Unknown instances compare and hash by name, so two built from the same string are equal.
     */
    class Unknown(name: String) : UnlockedLane(name) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Unknown
            return name == other.name
        }

        override fun hashCode(): Int = name.hashCode()
    }

    override fun toString(): String = javaClass.simpleName

    companion object {
        const val count = 5
    }
}
