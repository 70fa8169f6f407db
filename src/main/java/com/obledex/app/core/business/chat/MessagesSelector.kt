/*
 * Shared interface for message selectors, each reporting its MessagesSelectorType.
 */
package com.obledex.app.core.business.chat

interface MessagesSelector {
  val type: MessagesSelectorType
}
