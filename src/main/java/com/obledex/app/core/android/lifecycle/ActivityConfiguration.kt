/*
 * Value holder for an activity configuration, carrying only its locale.
 */
package com.obledex.app.core.android.lifecycle

import java.util.Locale

data class ActivityConfiguration(
    val locale: Locale
)
