/*
 * Holds one fixed setting for the card stack package: its log level.
 */
package com.obledex.app.core.components.cardstack.view

import com.obledex.app.core.logging.LogLevel

object CardStackSettings {
    val logLevel: LogLevel = LogLevel.Warn
}
