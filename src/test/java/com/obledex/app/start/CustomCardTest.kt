package com.obledex.app.start

import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.customcard.ui.patchnotes.viewmodel.PatchNotesViewModel
import com.obledex.app.feature.cardstack.testcard.TestCardModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowUiAutomation
import com.obledex.app.feature.customcard.R as CustomCardR
import com.obledex.app.feature.news.R as NewsR
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * The custom cards that a team member's developer settings put into the card stack (tess of the
 * example data is one): the patch notes of the app's assets, flung off the stack, and the test cards, each dismissed by its button.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomCardTest {
	@Test
	fun patchNotesAndTestCardsShowInTheStackAndLeaveIt() {
		System.setProperty("gameserver.data", "examples/data")
		val driver = AppDriver()
		driver.launch()
		driver.waitFor(6.0)
		val text = { id: Int -> driver.activity.getString(id) }
		driver.tap(text(SignupR.string.signup_signin_already_have_an_account))
		driver.waitFor(1.0)
		driver.tap(text(SignupR.string.signup_signin_elo_id_and_password))
		driver.waitFor(2.0)
		driver.type(text(FoundationR.string.elo_id_label), "tess")
		driver.type(text(SettingsR.string.settings_edit_password_hint), "secret123")
		driver.tap(text(SignupR.string.signin_credentials_login_button_label))
		driver.waitFor(4.0)
		// the welcome news of the example data lies on top of the stack: read, it leaves
		driver.waitUntil { text(NewsR.string.news_custom_card_button_label) in it }
		driver.tap(text(NewsR.string.news_custom_card_button_label))
		driver.waitFor(2.0)
		driver.back()
		driver.waitFor(1.0)
		driver.back()
		driver.waitFor(1.0)
		val cards = { GlobalContext.get().get<CardStack>().state.value.items.map { it.cardModel } }

		driver.openSettings()
		driver.scrollTo("Trigger Patch Notes", 40)
		driver.tap("Trigger Patch Notes")
		val headline = driver.activity.getString(CustomCardR.string.patchnotes_cc_headline, "1.13.22")
		driver.waitUntil { headline in it }
		assertTrue("the patch notes in ${driver.screenTexts()}", headline in driver.screenTexts())
		assertEquals(listOf(PatchNotesViewModel::class), cards().map { it::class })
		// the stack lies collapsed over the games (its card's header at 160 395): tapped, it opens
		driver.tap(160f, 395f)
		driver.waitFor(1.5)
		driver.flingDown(headline)
		driver.waitUntil { headline !in it }
		assertTrue("cards left: ${cards()}", cards().none { it is PatchNotesViewModel })

		driver.back()
		driver.waitFor(1.0)
		if (text(SettingsR.string.settings_feedback_section) !in driver.screenTexts()) driver.openSettings()
		driver.scrollTo("Create Test Cards", 40)
		driver.tap("Create Test Cards")
		driver.waitUntil { "Dismiss" in it }
		assertEquals(10, cards().filterIsInstance<TestCardModel>().size)
		driver.tap("Dismiss")
		driver.waitFor(1.0)
		assertEquals(9, cards().filterIsInstance<TestCardModel>().size)
	}

	/** Flings the card that shows [text] down, as a finger does: touched at that text, moved quickly down and let go. */
	private fun AppDriver.flingDown(text: String) {
		val node = roots(activity.window.decorView).flatMap { it.semanticsOwner.unmergedRootSemanticsNode.all() }
			.last { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
		val at = node.boundsInWindow.center
		val start = SystemClock.uptimeMillis()
		val points = (0..8).map { it * 16L to at.y + it * 20f }
		points.forEachIndexed { index, (time, y) ->
			val action = when (index) {
				0 -> MotionEvent.ACTION_DOWN
				points.lastIndex -> MotionEvent.ACTION_UP
				else -> MotionEvent.ACTION_MOVE
			}
			val event = MotionEvent.obtain(start, start + time, action, at.x, y, 0)
			event.source = InputDevice.SOURCE_TOUCHSCREEN
			ShadowUiAutomation.injectInputEvent(event)
			event.recycle()
		}
		waitFor(1.0)
	}

	private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

	private fun roots(view: View): List<RootForTest> = when (view) {
		is RootForTest -> listOf(view)
		is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
		else -> emptyList()
	}
}
