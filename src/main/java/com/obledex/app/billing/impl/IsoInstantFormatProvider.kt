package com.obledex.app.billing.impl

import org.threeten.bp.format.DateTimeFormatter

/* yields ISO_INSTANT, or null if obtaining it fails */
internal object IsoInstantFormatProvider : Function0<DateTimeFormatter?> {

    /**
     * Callers must handle null; any Throwable here, Errors included, is swallowed.
     */
    override fun invoke(): DateTimeFormatter? = try {

        DateTimeFormatter.ISO_INSTANT
    } catch (throwable: Throwable) {

        null
    }
}
