package com.obledex.app.core.components.navigator

/**
 * Renders a screen by its name only, for joining into log text.
 */
internal object DefaultNavigatorController_mapEventToState_7_7_1 : Function1<Screen, CharSequence> {
    override operator fun invoke(it: Screen): CharSequence {
        return it.name.toString()
    }
}
