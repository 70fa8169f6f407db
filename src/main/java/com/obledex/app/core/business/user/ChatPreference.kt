/*
 * Fixed set of chat preferences, each a singleton holding a name and a priority number, typed as
 * EnumClass.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.json.EnumClass

sealed class ChatPreference(
    override val name: String,
    val priority: Int,
) : EnumClass {
    object Default : ChatPreference("Default", 0)
    object FriendsOnly : ChatPreference("FriendsOnly", 1)
    object Disabled : ChatPreference("Disabled", 2)

    /**
     * Forwards to the EnumClass default comparison rather than defining its own.
     */
    override fun compareTo(other: EnumClass) = super.compareTo(other)
}
