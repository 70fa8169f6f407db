/*
 * Closed set of parameter keys for tracking event maps.
 */
package com.obledex.app.core.business.tracking

sealed class TrackingParam {
    /**
     * As a data class, two Name keys with equal names compare equal.
     */
    data class Name(val name: String) : TrackingParam()
    object ItemName : TrackingParam()
}
