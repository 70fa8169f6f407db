/*
 * Turns a TimePeriod into a localized, pluralized phrase by choosing the plural resource that
 * matches its unit.
 */
package com.obledex.app.billing.ui

import android.content.Context
import com.obledex.app.billing.domain.models.TimePeriod
import com.obledex.app.billing.domain.models.TimeUnit
import com.obledex.app.ui.foundation.R

fun TimePeriod.asString(context: Context): String = when (unit) {
    // The first numberOfUnits picks the plural form and the second fills the format argument, so 3
    // weeks selects the plural for 3 and shows 3.
    TimeUnit.Days -> context.resources.getQuantityString(R.plurals.remaining_time_unit_days, numberOfUnits,
        numberOfUnits
    )
    TimeUnit.Weeks -> context.resources.getQuantityString(R.plurals.remaining_time_unit_weeks, numberOfUnits, numberOfUnits)
    TimeUnit.Months -> context.resources.getQuantityString(R.plurals.remaining_time_unit_months, numberOfUnits, numberOfUnits)
    TimeUnit.Years -> context.resources.getQuantityString(R.plurals.remaining_time_unit_years, numberOfUnits, numberOfUnits)
}
