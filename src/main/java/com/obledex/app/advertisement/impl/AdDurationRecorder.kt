/*
 * Adds up wall-clock milliseconds over one or more timed segments. start() clears and enables it,
 * mark() opens a segment, record() adds the time so far and reopens the segment, and stop() adds
 * the open segment and disables it; all members share one monitor.
 */
package com.obledex.app.advertisement.impl

class AdDurationRecorder {
    @get:Synchronized
    var duration = 0L
        private set

    private var enabled = false
    private var resumedTimestamp: Long = 0L

    @Synchronized
    fun start() {
        enabled = true
        duration = 0L
        resumedTimestamp = 0L
    }

    @Synchronized
    fun mark() {
        if (enabled) {
            resumedTimestamp = System.currentTimeMillis()
        }
    }

    @Synchronized
    fun record() {
        // A zero timestamp means mark() has not run since start(), so nothing is added yet.
        if (enabled && resumedTimestamp > 0) {
            duration += System.currentTimeMillis() - resumedTimestamp
            resumedTimestamp = System.currentTimeMillis()
        }
    }

    @Synchronized
    fun stop() {
        if (enabled) {
            if (resumedTimestamp > 0) {
                duration += System.currentTimeMillis() - resumedTimestamp
            }
            enabled = false
        }
    }
}
