package com.obledex.app.core.business.user

import com.obledex.app.core.json.EnumClass

/**
 * Kennzeichnet die verschiedenen Status, in denen ein User sein kann.
 */
sealed class UserStatus(override val name: String) : EnumClass {

    /**
     * Erlaubte Status-Ausprägungen ..
     */
    object VoiceChat : UserStatus("VoiceChat")
    object Tournament : UserStatus("Tournament")
    object DailyPuzzle : UserStatus("DailyPuzzle")
    object Deleted : UserStatus("Deleted")

    object Vacation : UserStatus("Vacation")

    /**
     * .. sowie ein unbekannter Status.
     *
     * @property name: Enthält den ursprünglich übertragenen Namen des Status
     */
    class Unknown(name: String) : UserStatus(name)

    /**
     * Prints the class name rather than name, so Unknown("Foo") shows as "Unknown" while name
     * still holds "Foo".
     */
    override fun toString(): String = javaClass.simpleName
}
