/*
 * Singleton events for the main screen's card stack and back handling.
 */
package com.obledex.app.screens.main

sealed class MainEvent {

    object ExpandCardStack : MainEvent()

    object CollapseCardStack : MainEvent()

    object HandleBack : MainEvent()

    object TopCardDown : MainEvent()
}
