package com.obledex.app.core.components.navigator

/**
 * Renders a screen by its name only, for joining into log text.
 */
internal object DefaultNavigatorController_mapEventToState_7_2_2 : Function1<Screen, CharSequence> {
    override operator fun invoke(it: Screen): CharSequence {
        return it.name.toString()
    }
}
