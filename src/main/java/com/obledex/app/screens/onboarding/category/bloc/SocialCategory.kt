/*
 * Models four social categories as singleton objects, each with a lowercase name used as its
 * EnumClass name, plus a lookup from that name back to the object.
 */
package com.obledex.app.screens.onboarding.category.bloc

import com.obledex.app.core.json.EnumClass

sealed class SocialCategory constructor(override val name: String) : EnumClass {
    /**
     * Returns the class name, such as FaceToFace, rather than the lowercase name.
     */
    override fun toString(): String {
        return this.javaClass.simpleName
    }

    object FaceToFace : SocialCategory("facetoface")

    object Friends : SocialCategory("friends")

    object NewPeople : SocialCategory("newpeople")

    object Solitaire : SocialCategory("solitaire")
    companion object {
        /**
         * Matching is exact and case-sensitive: "newpeople" gives NewPeople, while "NewPeople" or
         * any unknown string gives null.
         */
        fun valueOf(name: String): SocialCategory? {
            val category: SocialCategory?
            if (name == FaceToFace.name) {
               category = SocialCategory.FaceToFace
            } else if (name == Friends.name) {
               category = SocialCategory.Friends
            } else if (name == NewPeople.name) {
               category = SocialCategory.NewPeople
            } else if (name == Solitaire.name) {
               category = SocialCategory.Solitaire
            } else {
               category = null
            }

            return category
        }
    }
}
