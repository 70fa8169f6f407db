/*
 * Closed set of selector kinds; Unknown wraps any other name, and each kind exposes its name
 * through EnumClass.
 */
package com.obledex.app.core.business.chat

import com.obledex.app.core.json.EnumClass

sealed class MessagesSelectorType(override val name: String) : EnumClass {

  data object MessagesByChatId : MessagesSelectorType("MessagesByChatId")

  override fun compareTo(other: EnumClass): Int = super.compareTo(other)

  class Unknown(name: String) : MessagesSelectorType(name)
}
