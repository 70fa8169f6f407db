package com.obledex.app.core.session.impl

/**
 * Exception signalling a stale connection.
 */
class StaleConnectionException(cause: Throwable? = null) : Exception(cause)
