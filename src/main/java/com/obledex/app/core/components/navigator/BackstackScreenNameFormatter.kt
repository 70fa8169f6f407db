/*
 * Turns a backstack screen into its name as text, for use with joinToString.
 */
package com.obledex.app.core.components.navigator

internal object BackstackScreenNameFormatter : (Screen) -> CharSequence {
    override fun invoke(it: Screen): CharSequence = it.name.toString()
}
