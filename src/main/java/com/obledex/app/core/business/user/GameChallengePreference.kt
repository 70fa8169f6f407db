/*
 * Lists challenge preferences as a sealed EnumClass: three fixed singletons plus Unknown, which
 * keeps any other name.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.json.EnumClass

/**
 * Represents a game challenge preference of the user.
 */
sealed class GameChallengePreference(
    override val name: String
) : EnumClass {

    override fun toString(): String = javaClass.simpleName

    object Default : GameChallengePreference(name = "Default")
    object Disabled : GameChallengePreference(name = "Disabled")
    object FriendsOnly : GameChallengePreference(name = "FriendsOnly")
    /**
     * Unknown stores the given name, yet toString still returns "Unknown" rather than that name.
     */
    class Unknown(name: String) : GameChallengePreference(name = name)

}
