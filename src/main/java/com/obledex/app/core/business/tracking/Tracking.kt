/*
 * Contract for reporting a named event with optional keyed parameters.
 */
package com.obledex.app.core.business.tracking

interface Tracking {
    fun track(name: String, args: Map<TrackingParam, Any>? = null)
}
