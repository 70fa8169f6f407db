/*
 * Fixed set of activity levels, each a singleton carrying a display name and numeric level,
 * exposed through the EnumClass interface.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.json.EnumClass

sealed class ActivityLevel(override val name: String, val level: Int) : EnumClass {
    object Level0 : ActivityLevel("Level0", 0)
    object Level1 : ActivityLevel("Level1", 1)
    object Level2 : ActivityLevel("Level2", 2)

    override fun compareTo(other: EnumClass) = super.compareTo(other)
    /**
     * Gives the object's simple class name, for example Level1, the same text passed as name.
     */
    override fun toString(): String = javaClass.simpleName
}
