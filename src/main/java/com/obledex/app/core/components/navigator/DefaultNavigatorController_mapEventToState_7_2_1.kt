package com.obledex.app.core.components.navigator

/**
 * Renders an id by its screen name only, for joining into log text.
 */
internal object DefaultNavigatorController_mapEventToState_7_2_1 : Function1<NavigationDestination.Id, CharSequence> {
    override operator fun invoke(it: NavigationDestination.Id): CharSequence {
        return it.screenName.toString()
    }
}
