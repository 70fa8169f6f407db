/*
 * Holds preview media for a puzzle: optional video and screenshots, plus autoplay.
 */
package com.obledex.app.feature.puzzle.ui.common

data class PuzzlePreviewData(val videoUrl: String?, val screenshots: List<String>?, val autoplay: Boolean)
