package com.obledex.app.feature.cardstack.ui

/**
 * Identity of a card in the card stack.
 */
interface CardId
