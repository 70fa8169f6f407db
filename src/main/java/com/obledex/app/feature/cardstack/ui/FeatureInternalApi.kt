package com.obledex.app.feature.cardstack.ui

/**
 * Marks the members of the card stack state that only the card stack's own layout calls.
 */
annotation class FeatureInternalApi
