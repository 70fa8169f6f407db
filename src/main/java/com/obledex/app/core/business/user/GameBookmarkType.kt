/*
 * Lists the two bookmark kinds as singleton objects of a sealed class, each carrying its EnumClass
 * name.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.json.EnumClass

/**
 * Represents the type of a game bookmark.
 */
sealed class GameBookmarkType(
    override val name: String
) : EnumClass {

    /**
     * Gives the object's simple class name, which matches name for both kinds.
     */
    override fun toString(): String = javaClass.simpleName

    object Default : GameBookmarkType(name = "Default")
    object Temporary : GameBookmarkType(name = "Temporary")

}
