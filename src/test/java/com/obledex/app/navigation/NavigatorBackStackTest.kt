/*
 * Drives DefaultNavigator and a real DefaultPopupManager through the calls that push, pop, replace
 * and clear screens, and checks the back stack and the popup queue that come out. The navigator
 * applies events asynchronously, so each step waits on the relevant state flow and then asserts.
 * Screens live on the navigator's back stack, while Popup-host destinations go to the popup
 * manager's queue. The two share one ApplicationLifecycle, and the popup manager is disposed after
 * each test.
 */
package com.obledex.app.navigation

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.navigator.PoolMatchRewardArgs
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.navigator.navigate
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.ui.popup.DefaultPopupManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class NavigatorBackStackTest {
	private val applicationLifecycle = ApplicationLifecycle()
	private val popupManager = DefaultPopupManager(applicationLifecycle)
	/**
	 * The navigator gets the same popup manager the test observes, so popups it routes show up in
	 * popupManager.state.
	 */
	private val navigator: Navigator = DefaultNavigator(applicationLifecycle, popupManager)

	@After
	fun tearDown() = popupManager.dispose()

	// Events are applied one at a time in order, so each wait also covers the events sent before it.
	private suspend fun awaitBackstack(vararg names: ScreenName) {
		// withTimeoutOrNull yields null after 5 s instead of throwing, so a stack that never
		// matches fails at the assertEquals below with both lists shown.
		withTimeoutOrNull(5_000) { navigator.state.first { state -> state.backstack.map { it.name } == names.toList() } }
		assertEquals(names.toList(), navigator.state.value.backstack.map { it.name })
	}

	private suspend fun awaitPopups(vararg names: ScreenName) {
		// Same wait-then-assert pattern, on the screen names in the popup queue.
		withTimeoutOrNull(5_000) { popupManager.state.first { state -> state.popupQueue.map { it.destination.screenName } == names.toList() } }
		assertEquals(names.toList(), popupManager.state.value.popupQueue.map { it.destination.screenName })
	}

	@Test
	fun theStartClearsTheStackAndDesktopTabsTakeEachOthersPlace() = runBlocking<Unit> {
		// The first screen goes to the Screen host, giving a stack of Loading alone.
		navigator.navigate(NavigationDestination(NavigationHost.Screen, ScreenName.Loading))
		awaitBackstack(ScreenName.Loading)
		navigator.navigate(ScreenName.News)
		awaitBackstack(ScreenName.Loading, ScreenName.News)
		// Clear empties the stack before pushing, so Loading and News are both gone.
		navigator.navigate(ScreenName.Desktop, action = NavigationAction.Clear)
		awaitBackstack(ScreenName.Desktop)
		navigator.navigate(ScreenName.Games)
		awaitBackstack(ScreenName.Desktop, ScreenName.Games)
		// A second desktop tab takes the place of Games rather than stacking above it.
		navigator.navigate(ScreenName.Groups)
		awaitBackstack(ScreenName.Desktop, ScreenName.Groups)
		// The desktop container refuses to pop its tab, so this back keeps Groups.
		navigator.handleBack()
		navigator.navigate(ScreenName.Rankings)
		awaitBackstack(ScreenName.Desktop, ScreenName.Groups, ScreenName.Rankings)
		// Above a tab, back pops normally, and Rankings goes.
		navigator.handleBack()
		awaitBackstack(ScreenName.Desktop, ScreenName.Groups)
	}

	@Test
	fun goingBackStopsAtTheRightEntryAndSettlesPendingResults() = runBlocking<Unit> {
		// The result flow starts as Initial, and the UserProfile entry carries it.
		val result = MutableStateFlow<NavigationResult>(NavigationResult.Initial)
		navigator.navigate(ScreenName.Desktop)
		navigator.navigate(ScreenName.Rankings)
		navigator.navigate(ScreenName.Settings)
		navigator.navigate(NavigationDestination(NavigationHost.Overlay, ScreenName.UserProfile, UserProfileArgs("u1"), result))
		awaitBackstack(ScreenName.Desktop, ScreenName.Rankings, ScreenName.Settings, ScreenName.UserProfile)
		// pop removes only the named entry, even from the middle of the stack, and UserProfile
		// stays on top.
		navigator.pop(NavigationDestination(NavigationHost.Overlay, ScreenName.Settings))
		awaitBackstack(ScreenName.Desktop, ScreenName.Rankings, ScreenName.UserProfile)
		// A screen already on the stack is gone back to, not pushed again.
		navigator.navigate(ScreenName.Rankings)
		awaitBackstack(ScreenName.Desktop, ScreenName.Rankings)
		// UserProfile was removed without a result, so its pending result is settled as Nothing.
		assertEquals(NavigationResult.Nothing, result.value)

		val rankings = NavigationDestination(NavigationHost.Overlay, ScreenName.Rankings)
		navigator.navigate(ScreenName.Settings)
		awaitBackstack(ScreenName.Desktop, ScreenName.Rankings, ScreenName.Settings)
		// With inclusive = false the stack unwinds down to Rankings but keeps it.
		navigator.goBack(rankings, inclusive = false)
		awaitBackstack(ScreenName.Desktop, ScreenName.Rankings)
		navigator.navigate(ScreenName.Settings)
		awaitBackstack(ScreenName.Desktop, ScreenName.Rankings, ScreenName.Settings)
		// With the default, Rankings goes too.
		navigator.goBack(rankings)
		awaitBackstack(ScreenName.Desktop)
		// Back at the root keeps it.
		navigator.handleBack()
		navigator.navigate(ScreenName.Rankings)
		navigator.navigate(ScreenName.Settings)
		awaitBackstack(ScreenName.Desktop, ScreenName.Rankings, ScreenName.Settings)
		// Going back by host unwinds every Overlay entry, down to Desktop.
		navigator.goBack(NavigationHost.Overlay)
		awaitBackstack(ScreenName.Desktop)
	}

	@Test
	fun popupsStayOffTheStackAndANewScreenDropsWhatItReplaces() = runBlocking<Unit> {
		val reward = NavigationDestination(NavigationHost.Popup, ScreenName.PoolMatchReward, PoolMatchRewardArgs("u2", "g1", "pool"))
		val navigation = EloNavigation(navigator)
		navigator.navigate(ScreenName.Desktop)
		navigator.navigate(ScreenName.Rankings)
		// A Popup-host destination joins the popup queue, and the wait at 216 shows the stack is
		// untouched.
		navigator.navigate(reward)
		awaitPopups(ScreenName.PoolMatchReward)
		awaitBackstack(ScreenName.Desktop, ScreenName.Rankings)
		// Going back to a popup's destination removes it from the queue.
		navigator.goBack(reward)
		awaitPopups()

		// Another profile drops the older one and everything above it.
		navigation.navigate(navigation.userProfile("u1"))
		navigator.navigate(ScreenName.Settings)
		awaitBackstack(ScreenName.Desktop, ScreenName.Rankings, ScreenName.UserProfile, ScreenName.Settings)
		navigation.navigate(navigation.userProfile("u2"))
		awaitBackstack(ScreenName.Desktop, ScreenName.Rankings, ScreenName.UserProfile)
		// The profile that stays is the new one, carrying its own arguments.
		assertEquals(UserProfileArgs("u2"), navigator.state.value.currentScreen?.destination?.args)

		// A screen of the Screen host hides the popups and unwinds the overlays above the host's top.
		navigator.navigate(reward)
		awaitPopups(ScreenName.PoolMatchReward)
		// The News wait shows that Rankings goes; the popup wait at 233 shows the queued reward is
		// dropped.
		navigator.navigate(ScreenName.News)
		awaitBackstack(ScreenName.Desktop, ScreenName.News)
		awaitPopups()
	}
}
