/*
 * Tests the welcome news card's view model over a real DefaultNavigator. It checks that its button
 * dismisses the card and opens the News screen for its article, that consuming is counted once,
 * and which removal case applies. The dismiss and consume callbacks only record what they receive,
 * and the tests wait on them because the card works on Dispatchers.Default. A last test checks the
 * Blog visibility rules for an Android phone at a fixed instant.
 */
package com.obledex.app.feature.news

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NewsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.news.customcard.viewmodel.NewsCustomCardViewModel
import com.obledex.app.feature.news.domain.models.AudienceType
import com.obledex.app.feature.news.domain.models.Blog
import com.obledex.app.navigation.DefaultNavigator
import com.obledex.app.ui.popup.DefaultPopupManager
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The welcome news card's rules: what its button opens, how it is dismissed and consumed, and which news Android shows. */
class NewsCustomCardTest {
	/**
	 * The navigator and popup manager share one ApplicationLifecycle, and the navigator's state is
	 * what the first test reads to find the opened screen.
	 */
	private val applicationLifecycle = ApplicationLifecycle()
	private val popupManager = DefaultPopupManager(applicationLifecycle)
	private val navigator = DefaultNavigator(applicationLifecycle, popupManager)
	/**
	 * An Android-only blog with id 101 and no start date, so it is visible at any instant unless a
	 * test copies it with other values.
	 */
	private val blog = Blog(
		id = 101, blogType = 2, layoutType = 0, creationDate = Date(0), lastUpdate = Date(0),
		audience = AudienceType.Android, headline = "Welcome", content = "Hello",
	)
	/**
	 * Callbacks can run on another thread, so the list is only read or written under its own lock.
	 */
	private val dismissed = mutableListOf<NewsCustomCardViewModel>()
	private val consumed = AtomicInteger()
	/**
	 * The application scope is an anonymous ApplicationScope that delegates to a plain
	 * Dispatchers.Default scope, so card work runs off the test thread.
	 */
	private val card = NewsCustomCardViewModel(
		blog = blog,
		navigator = EloNavigation(navigator),
		applicationScope = object : ApplicationScope, CoroutineScope by CoroutineScope(Dispatchers.Default) {},
		onConsumed = { consumed.incrementAndGet() },
		dismiss = { synchronized(dismissed) { dismissed += it } },
	)

	@After
	fun tearDown() {
		card.dispose()
		popupManager.dispose()
	}

	/**
	 * Polls every 10 ms for up to 5 seconds and returns null on timeout without failing. The
	 * assertions that follow then report the missing dismissal.
	 */
	private suspend fun awaitDismissed() = withTimeoutOrNull(5_000) { while (synchronized(dismissed) { dismissed.isEmpty() }) delay(10) }

	@Test
	fun itsButtonOpensItsArticleAndDismissesIt() = runBlocking<Unit> {
		// GotoNews both dismisses the card and pushes the News screen. The test expects exactly
		// this card to be dismissed and NewsArgs(101) on the last backstack entry.
		card.add(NewsCustomCardViewModel.Event.GotoNews)
		awaitDismissed()
		assertEquals(listOf(card), dismissed)
		val news = withTimeoutOrNull(5_000) { navigator.state.first { state -> state.backstack.any { it.name == ScreenName.News } } }
		assertEquals(NewsArgs(101), news?.backstack?.last()?.destination?.args)
	}

	@Test
	fun dismissingOpensNothingAndConsumingCountsOnce() = runBlocking<Unit> {
		// Two Consume events raise the counter once, and the state's consumed flag stays true.
		card.add(NewsCustomCardViewModel.Event.Consume)
		card.add(NewsCustomCardViewModel.Event.Consume)
		card.add(NewsCustomCardViewModel.Event.Dismiss)
		awaitDismissed()
		assertEquals(1, consumed.get())
		assertTrue(card.currentState.consumed)
		// Dismiss alone navigates nowhere: the backstack stays empty.
		assertTrue(navigator.state.value.backstack.isEmpty())
		// only the card under a top card that is swiped down can be removed
		assertFalse(card.isRemovable(false))
		assertTrue(card.isRemovable(true))
	}

	@Test
	fun androidShowsOnlyItsNewsOnceTheyStartUnlessForBetaUsers() {
		// A blog without a start date is visible to its audience at any instant.
		val now = 1_000_000L
		assertTrue(blog.isVisibleForUser(now))
		// An iOS and Web audience bitmask without the Android bit hides the blog on Android.
		assertFalse(blog.copy(audience = AudienceType.iOS or AudienceType.Web).isVisibleForUser(now))
		// A start date 1 ms after now hides the blog, unless the audience also carries the
		// UserIsBeta bit.
		val later = blog.copy(startDate = Date(now + 1))
		assertFalse(later.isVisibleForUser(now))
		assertTrue(later.copy(audience = AudienceType.Android or AudienceType.UserIsBeta).isVisibleForUser(now))
	}
}
