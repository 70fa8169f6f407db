/*
 * Turns a format string and its arguments into the final message text.
 */
package com.obledex.app.core.logging

public fun interface LogFormatter {

    public fun format(format: String, vararg arguments: Any?): String
}
