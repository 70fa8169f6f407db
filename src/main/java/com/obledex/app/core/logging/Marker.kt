package com.obledex.app.core.logging

/**
 * Names the subject of a log call; LoggingForest writes it as a "[name]" prefix.
 */
data class Marker(val name: String)
