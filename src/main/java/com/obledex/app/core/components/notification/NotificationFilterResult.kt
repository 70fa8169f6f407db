/*
 * The three outcomes a notification filter can return: show, hide or clear.
 */
package com.obledex.app.core.components.notification

sealed class NotificationFilterResult {
  object Show : NotificationFilterResult()
  object Hide : NotificationFilterResult()
  object Clear : NotificationFilterResult()

  /**
   * Prints just the object's class name, such as Show.
   */
  override fun toString(): String = this::class.java.simpleName
}
