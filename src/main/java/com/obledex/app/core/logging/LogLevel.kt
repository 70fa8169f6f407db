/*
 * Ordered log levels from Verbose (0) to Error (4). Checks compare the ordinal values, not the
 * objects.
 */
package com.obledex.app.core.logging

import android.util.Log

public sealed class LogLevel(public val ordinal: Int) {
    public companion object {
        /**
         * ASSERT is treated as Error. Any other unmatched priority, such as 0, falls back to
         * Verbose.
         */
        public fun fromAndroidLogLevel(level: Int): LogLevel = when (level) {
            Log.ASSERT, Log.ERROR -> Error
            Log.WARN -> Warn
            Log.INFO -> Info
            Log.DEBUG -> Debug
            else -> Verbose
        }
    }

    public object Verbose : LogLevel(0)

    public object Debug : LogLevel(1)

    public object Info : LogLevel(2)

    public object Warn : LogLevel(3)

    public object Error : LogLevel(4)

    /**
     * Returns the object's simple name, for example "Warn".
     */
    public override fun toString(): String = javaClass.simpleName
}
