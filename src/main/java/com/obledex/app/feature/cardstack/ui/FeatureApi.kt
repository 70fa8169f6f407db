package com.obledex.app.feature.cardstack.ui

/**
 * Marks the members of the card stack state that features call to change the stack.
 */
annotation class FeatureApi
