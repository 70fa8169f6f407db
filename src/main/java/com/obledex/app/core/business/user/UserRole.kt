/*
 * Closed set of role singletons, plus Unknown, which keeps any other name.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.json.EnumClass

sealed class UserRole(override val name: String) : EnumClass {
    class Unknown(name: String) : UserRole(name)
    object Tester : UserRole("Tester")
    object TeamMember : UserRole("TeamMember")
    object TeamMemberHidden : UserRole("TeamMemberHidden")
    object Mentor : UserRole("Mentor")

    /**
     * Prints the class name, so every Unknown shows as "Unknown", not its stored name.
     */
    override fun toString(): String {
        return this::class.java.simpleName
    }
}
