/*
 * Tells a notification's onDismissed callback whether the user or the system dismissed it.
 */
package com.obledex.app.core.components.notification

enum class DismissAction {
  USER,
  SYSTEM
}
