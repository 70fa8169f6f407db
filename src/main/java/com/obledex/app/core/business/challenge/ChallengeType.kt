/*
 * Challenge kinds with a name: two fixed kinds, plus one that carries any other name.
 */
package com.obledex.app.core.business.challenge

import com.obledex.app.core.json.EnumClass

sealed class ChallengeType(override val name: String) : EnumClass {
    override fun toString(): String = name

    object Journey : ChallengeType("Journey")
    object VotableMatch : ChallengeType("VotableMatch")
    class Unkown(name: String) : ChallengeType(name)
}
