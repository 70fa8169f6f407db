/*
 * Defines experience levels as singletons whose priority ranks them: Rookie 0, Newbie 1, Default
 * 2.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.json.EnumClass
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true, generator = "EnumClass")
sealed class UserExperienceLevel(
    override val name: String,
    val priority: Int
) : EnumClass {

    object Rookie : UserExperienceLevel("Rookie", priority = 0)
    object Newbie : UserExperienceLevel("Newbie", priority = 1)
    object Default : UserExperienceLevel("Default", priority = 2)

    /**
     * Returns the object's class name, which equals name for all three levels.
     */
    override fun toString(): String = javaClass.simpleName
}
