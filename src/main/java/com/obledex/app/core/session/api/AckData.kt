package com.obledex.app.core.session.api

/**
 * Data of an ACK message. It carries no fields.
 */
data object AckData
