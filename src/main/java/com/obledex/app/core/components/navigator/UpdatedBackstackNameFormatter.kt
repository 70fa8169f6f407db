/*
 * Turns a screen into its name as text, the same mapping the current-backstack formatter uses.
 */
package com.obledex.app.core.components.navigator

internal object UpdatedBackstackNameFormatter : Function1<Screen, CharSequence> {
    override operator fun invoke(it: Screen): CharSequence {
        return it.name.toString()
    }
}
