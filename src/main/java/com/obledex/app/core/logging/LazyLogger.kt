/*
 * Wraps an already built Logger as a Lazy that always reports itself initialized.
 */
package com.obledex.app.core.logging

internal class LazyLogger(override val value: Logger) : Lazy<Logger> {
    override fun isInitialized(): Boolean = true
}
