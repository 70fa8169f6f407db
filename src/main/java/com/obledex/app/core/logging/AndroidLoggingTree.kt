/*
 * Sends log calls to android.util.Log, dropping levels below minLevel and shortening tags that are
 * too long. isLoggable compares LogLevel ordinals, log calls the Log method that matches the
 * level, and effectiveTag supplies the tag.
 */
package com.obledex.app.core.logging

import android.util.Log
import com.obledex.app.core.utils.abbreviate

public class AndroidLoggingTree(private val minLevel: LogLevel = LogLevel.Verbose) : LoggingTree {
    // Android limits log tags to 23 chars, so longer tags are abbreviated; results are cached per thread.
    private val threadLocalTagMap: ThreadLocal<MutableMap<String, String>> = ThreadLocal()

    /**
     * With minLevel Info (2), Warn (3) passes and Debug (1) is rejected.
     */
    override fun isLoggable(tag: String, level: LogLevel): Boolean = level.ordinal >= minLevel.ordinal

    override fun log(tag: String, level: LogLevel, throwable: Throwable?, message: String) {
        val effectiveTag = effectiveTag(tag)
        when (level) {
            LogLevel.Verbose -> Log.v(effectiveTag, message, throwable)
            LogLevel.Debug -> Log.d(effectiveTag, message, throwable)
            LogLevel.Info -> Log.i(effectiveTag, message, throwable)
            LogLevel.Warn -> Log.w(effectiveTag, message, throwable)
            LogLevel.Error -> Log.e(effectiveTag, message, throwable)
        }
    }

    private fun effectiveTag(tag: String): String {

        // Each thread creates its own map the first time it logs, so no locking is needed.
        var tagMap = threadLocalTagMap.get()
        if (tagMap == null) {
            tagMap = hashMapOf()
            threadLocalTagMap.set(tagMap)
        }

        // abbreviate runs only the first time a tag is seen on a thread; after that the cached
        // result is returned.
        return tagMap.getOrPut(tag) { tag.abbreviate(23) }
    }

    private val LogLevel.priority: Int
        get() = when (this) {
            LogLevel.Verbose -> Log.VERBOSE
            LogLevel.Debug -> Log.DEBUG
            LogLevel.Info -> Log.INFO
            LogLevel.Warn -> Log.WARN
            LogLevel.Error -> Log.ERROR
        }
}
