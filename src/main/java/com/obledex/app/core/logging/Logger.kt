package com.obledex.app.core.logging

/**
 * Per-tag front end to LoggingForest. A call is filtered first by this instance's [level] and then
 * by LoggingForest. [isVerboseEnabled] asks only LoggingForest and ignores [level], so it can be
 * true while verbose calls still return early.
 */
public class Logger constructor(
    private val tag: String,
    /**
     * The current [Marker]
     */
    public val marker: Marker? = null
) {

    /**
     * Defines the [LogLevel] for this logger.
     * All calls below this level will be ignored.
     */
    public var level: LogLevel = LogLevel.Verbose

    /**
     * `true` if verbose logs can be logged, `false` otherwise.
     */
    public val isVerboseEnabled: Boolean
        get() = LoggingForest.isLoggable(tag, LogLevel.Verbose)

    /**
     * Logs a message at the given [level].
     *
     * @param level log level
     * @param throwable exception to be logged together with the message.
     * @param marker marker for this log call.
     * @param callback used to compose log message on fly.
     */
    public fun log(
        level: LogLevel,
        throwable: Throwable? = null,
        marker: Marker? = null,
        callback: LogFormatter.() -> String?
    ) {
        // Ordinals grow with severity. With level set to Warn (3), an Info (2) call stops here and
        // the callback is not run. Unlike the per-level methods, marker here defaults to null, not
        // to [marker].
        if (this.level.ordinal > level.ordinal) return

        LoggingForest.log(tag, level, marker, throwable, callback)
    }

    /**
     * Logs a message at [LogLevel.Verbose] level consisting of a format string, and format args (if any).
     *
     * @param format log format
     * @param arguments format args
     */
    @Suppress("OverridingDeprecatedMember")
    public fun verbose(format: String, vararg arguments: Any?) {
        // Checking first avoids the spread copy of arguments when the message is dropped.
        if (level.ordinal > LogLevel.Verbose.ordinal) return

        // No marker is passed on this path, not even the constructor's [marker].
        LoggingForest.log(tag, LogLevel.Verbose, format, *arguments)
    }

    /**
     * Logs a message at [LogLevel.Verbose] level consisting of a [marker], a format string,
     * and format args (if any).
     *
     * @param marker log marker
     * @param format log format
     * @param arguments format args
     */
    public fun verbose(marker: Marker, format: String, vararg arguments: Any?) {
        if (level.ordinal > LogLevel.Verbose.ordinal) return

        // The marker given here is used instead of the constructor's [marker].
        LoggingForest.log(tag, LogLevel.Verbose, marker, format, *arguments)
    }

    /**
     * Logs a message at [LogLevel.Verbose] level.
     *
     * @param throwable exception to be logged together with the message.
     * @param marker overrides the global marker for this log call.
     * @param callback used to compose log message on fly.
     */
    public fun verbose(
        throwable: Throwable? = null,
        marker: Marker? = this.marker,
        callback: LogFormatter.() -> String?
    ) {
        // The marker defaults to the constructor's [marker]. Passing null explicitly logs without
        // one.
        if (level.ordinal > LogLevel.Verbose.ordinal) return

        LoggingForest.log(tag, LogLevel.Verbose, marker, throwable, callback)
    }

    /**
     * Logs a message at [LogLevel.Debug] level.
     *
     * @param throwable exception to be logged together with the message.
     * @param marker overrides the global marker for this log call.
     * @param callback used to compose log message on fly.
     */
    public fun debug(
        throwable: Throwable? = null,
        marker: Marker? = this.marker,
        callback: LogFormatter.() -> String?
    ) {
        // Debug (1) passes when level is Verbose or Debug.
        if (level.ordinal > LogLevel.Debug.ordinal) return

        LoggingForest.log(tag, LogLevel.Debug, marker, throwable, callback)
    }

    /**
     * Logs a message at [LogLevel.Info] level.
     *
     * @param throwable exception to be logged together with the message.
     * @param marker overrides the global marker for this log call.
     * @param callback used to compose log message on fly.
     */
    public fun info(
        throwable: Throwable? = null,
        marker: Marker? = this.marker,
        callback: LogFormatter.() -> String?
    ) {
        // Info (2) is dropped once level is set to Warn or Error.
        if (level.ordinal > LogLevel.Info.ordinal) return

        LoggingForest.log(tag, LogLevel.Info, marker, throwable, callback)
    }

    /**
     * Logs a message at [LogLevel.Warn] level.
     *
     * @param throwable exception to be logged together with the message.
     * @param marker overrides the global marker for this log call.
     * @param callback used to compose log message on fly.
     */
    public fun warn(
        throwable: Throwable? = null,
        marker: Marker? = this.marker,
        callback: LogFormatter.() -> String?
    ) {
        // Only a level of Error stops Warn calls.
        if (level.ordinal > LogLevel.Warn.ordinal) return

        LoggingForest.log(tag, LogLevel.Warn, marker, throwable, callback)
    }

    /**
     * Logs a message at [LogLevel.Error] level.
     *
     * @param throwable exception to be logged together with the message.
     * @param marker overrides the global marker for this log call.
     * @param callback used to compose log message on fly.
     */
    public fun error(
        throwable: Throwable? = null,
        marker: Marker? = this.marker,
        callback: LogFormatter.() -> String?
    ) {
        // Error (4) is the highest shown ordinal, so this check passes at every shown level.
        if (level.ordinal > LogLevel.Error.ordinal) return

        LoggingForest.log(tag, LogLevel.Error, marker, throwable, callback)
    }

    /**
     * Logs a message at [LogLevel.Debug] level consisting of a format string, and format args (if any).
     *
     * @param format log format
     * @param arguments format args
     */
    @Suppress("OverridingDeprecatedMember")
    public fun debug(format: String, vararg arguments: Any?) {
        // Here format and arguments go to LoggingForest unchanged, and no callback is involved.
        if (level.ordinal > LogLevel.Debug.ordinal) return

        LoggingForest.log(tag, LogLevel.Debug, format, *arguments)
    }

    /**
     * Logs a message at [LogLevel.Debug] level consisting of a [marker], a format string,
     * and format args (if any).
     *
     * @param marker log marker
     * @param format log format
     * @param arguments format args
     */
    public fun debug(marker: Marker, format: String, vararg arguments: Any?) {
        // This check matches debug(format, ...) so that both overloads filter alike.
        if (level.ordinal > LogLevel.Debug.ordinal) return

        LoggingForest.log(tag, LogLevel.Debug, marker, format, *arguments)
    }

    /**
     * Logs a message at [LogLevel.Info] level consisting of a format string, and format args (if any).
     *
     * @param format log format
     * @param arguments format args
     */
    @Suppress("OverridingDeprecatedMember")
    public fun info(format: String, vararg arguments: Any?) {
        if (level.ordinal > LogLevel.Info.ordinal) return

        LoggingForest.log(tag, LogLevel.Info, format, *arguments)
    }

    /**
     * Logs a message at [LogLevel.Info] level consisting of a [marker], a format string,
     * and format args (if any).
     *
     * @param marker log marker
     * @param format log format
     * @param arguments format args
     */
    public fun info(marker: Marker, format: String, vararg arguments: Any?) {
        if (level.ordinal > LogLevel.Info.ordinal) return

        LoggingForest.log(tag, LogLevel.Info, marker, format, *arguments)
    }

    /**
     * Logs a message at [LogLevel.Warn] level consisting of a format string, and format args (if any).
     *
     * @param format log format
     * @param arguments format args
     */
    @Suppress("OverridingDeprecatedMember")
    public fun warn(format: String, vararg arguments: Any?) {
        // Format variants share the same ordinal check and differ only in the LoggingForest
        // overload they call, with or without a marker.
        if (level.ordinal > LogLevel.Warn.ordinal) return

        LoggingForest.log(tag, LogLevel.Warn, format, *arguments)
    }

    /**
     * Logs a message at [LogLevel.Warn] level consisting of a [marker], a format string,
     * and format args (if any).
     *
     * @param marker log marker
     * @param format log format
     * @param arguments format args
     */
    public fun warn(marker: Marker, format: String, vararg arguments: Any?) {
        if (level.ordinal > LogLevel.Warn.ordinal) return

        LoggingForest.log(tag, LogLevel.Warn, marker, format, *arguments)
    }

    /**
     * Logs a message at [LogLevel.Error] level consisting of a format string, and format args (if any).
     *
     * @param format log format
     * @param arguments format args
     */
    @Suppress("OverridingDeprecatedMember")
    public fun error(format: String, vararg arguments: Any?) {
        if (level.ordinal > LogLevel.Error.ordinal) return

        LoggingForest.log(tag, LogLevel.Error, format, *arguments)
    }

    /**
     * Logs a message at [LogLevel.Error] level consisting of a [marker], a format string,
     * and format args (if any).
     *
     * @param marker log marker
     * @param format log format
     * @param arguments format args
     */
    public fun error(marker: Marker, format: String, vararg arguments: Any?) {
        if (level.ordinal > LogLevel.Error.ordinal) return

        LoggingForest.log(tag, LogLevel.Error, marker, format, *arguments)
    }
}
