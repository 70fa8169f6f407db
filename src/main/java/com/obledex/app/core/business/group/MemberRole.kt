/*
 * Defines group roles as singleton objects with priorities from Owner 0 through Everyone 5, plus
 * an Unknown class that carries any name at priority 1000. roleByPriority maps a priority back to
 * its singleton.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.json.EnumClass

sealed class MemberRole(override val name: String, val priority: Int): EnumClass {
    override fun compareTo(ec: EnumClass): Int {
        return super<EnumClass>.compareTo(ec)
    }

    override fun toString(): String {
        return name
    }

    object Owner: MemberRole("Owner", 0)
    object Admin: MemberRole("Admin", 1)
    object Moderator: MemberRole("Moderator", 2)
    object Member: MemberRole("Member", 3)
    object Invitee: MemberRole("Invitee", 4)
    object Everyone: MemberRole("Everyone", 5)

    class Unknown(value: String): MemberRole(value, 1000)

    companion object {
        // Built from the object subclasses only; Unknown has no object instance
        private val priorityMap: Map<Int, MemberRole> by lazy {
            // Found by reflection on first use. Priorities 0 to 5 resolve; 1000 or any other value
            // gives null.
            MemberRole::class.sealedSubclasses
                .mapNotNull { it.objectInstance }
                .associateBy { it.priority }
        }

        fun roleByPriority(priority: Int): MemberRole? {
            return priorityMap[priority]
        }
    }
}
