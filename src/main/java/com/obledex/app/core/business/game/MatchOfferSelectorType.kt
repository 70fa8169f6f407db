/*
 * Models the fixed set of match-offer selector kinds as singletons, each carrying a string name,
 * with lookup from that name back to its object.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.json.EnumClass

sealed class MatchOfferSelectorType(override val name: String) : EnumClass {
  data object ForActor : MatchOfferSelectorType("ForActor")
  data object GroupId : MatchOfferSelectorType("GroupId")
  data object MatchOfferId : MatchOfferSelectorType("MatchOfferId")

  /**
   * Prints the class's simple name, which equals each object's name.
   */
  override fun toString(): String = javaClass.simpleName

  companion object {
    /**
     * Matching is exact and case-sensitive, so any other string yields null.
     */
    fun valueOf(name: String): MatchOfferSelectorType? = when (name) {
      "ForActor" -> ForActor
      "GroupId" -> GroupId
      "MatchOfferId" -> MatchOfferId
      else -> null
    }
  }
}
