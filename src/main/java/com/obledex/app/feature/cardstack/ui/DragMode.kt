/*
 * Enum with two drag modes: TopCard and Default.
 */
package com.obledex.app.feature.cardstack.ui

enum class DragMode { TopCard, Default }
