/*
 * String values for the code field of an error event.
 */
package com.obledex.app.core.session.api.events

object ErrorCodes {

    const val ConnectionInvalidated = "ConnectionInvalidated"
    const val STALE_CONNECTION = "StaleConnection"
    const val NOT_ALLOWED = "NotAllowed"

}
