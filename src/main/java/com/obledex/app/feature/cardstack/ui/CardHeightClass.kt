package com.obledex.app.feature.cardstack.ui

/**
 * Height class of a card.
 */
enum class CardHeightClass { Normal, Expanded }
