package com.obledex.app.feature.cardstack.ui

/**
 * Contains the constraints that describe the place in which we make card stack decisions.
 *
 * @param maxWidth the maximum available layout width
 * @param maxHeight the maximum available layout height
 * @param visibleCardHeaderPx the number of pixels we display of the card below on the z axis
 * @param cardHeightPx the number of pixels the card takes up
 * */
data class CardStackConstraints(
    val maxWidth: Float = 0f,
    val maxHeight: Float = 0f,
    val visibleCardHeaderPx: Float = 0f,
    val cardHeightPx: Float
)
