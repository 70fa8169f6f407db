package com.obledex.app.core.session.api

/**
 * Marker interface for command data.
 */
interface CommandData
