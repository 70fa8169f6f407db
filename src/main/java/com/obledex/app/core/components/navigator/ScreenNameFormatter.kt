/*
 * Maps a screen to its name as text, for the backstack listing in the active-state log line.
 */
package com.obledex.app.core.components.navigator

internal object ScreenNameFormatter : (Screen) -> CharSequence {
    override fun invoke(it: Screen): CharSequence = it.name.toString()
}
