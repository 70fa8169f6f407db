package com.obledex.app.core.session.api

/**
 * Marker interface for event data.
 */
interface EventData
