/*
 * Holds headline text and an optional subline.
 */
package com.obledex.app.core.models

data class EmptyState(
    val headline: CharSequence,
    val subline: CharSequence? = null
) {
    /**
     * Same for every instance; body properties are left out of equals and copy.
     */
    val id: String = "empty_state"
}
