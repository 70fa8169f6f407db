/*
 * Turns a destination id into its screen name as text, so the reported ids can be joined into the
 * state-changed log line.
 */
package com.obledex.app.core.components.navigator

internal object ReportedIdNameFormatter : Function1<NavigationDestination.Id, CharSequence> {
    override operator fun invoke(it: NavigationDestination.Id): CharSequence {
        return it.screenName.toString()
    }
}
