package com.obledex.app.start

import android.Manifest
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.view.View
import android.view.ViewGroup
import com.adapty.Adapty
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.StartVoiceChatArgs
import com.obledex.app.core.components.navigator.VoiceChatSettingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.startAnotherPhone
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository
import gameserver.GameServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import com.obledex.app.R as AppR
import com.obledex.app.billing.R as BillingR
import com.obledex.app.domain.voicechat.R as VoiceChatR
import com.obledex.app.feature.gamestart.R as GameStartR
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.feature.news.R as NewsR
import com.obledex.app.feature.shop.R as ShopR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * Voice chat in a match: anna, with Elo+ (a purchase that the test lets the store pay), starts a
 * match with ben and a voice chat in it as the chat card's button does; ben's phone (a process of its
 * own on the same server state) is invited when he signs in, joins (both active, his phone joins the
 * channel), mutes himself in the voice chat's settings and leaves. Each phone's user has allowed the
 * microphone.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
class VoiceChatTest {
	@Test
	fun startedInAMatchJoinedByTheOtherPhoneMutedAndLeft() {
		val state = Phones.newServer()
		System.setProperty("gameserver.data", "examples/data")
		val phone = AppDriver()
		phone.signIn("anna")
		phone.readTheWelcomeNews()
		val text = { id: Int -> phone.activity.getString(id) }

		phone.tap(text(AppR.string.main_navigation_bar_shop))
		phone.tap(text(ShopR.string.shop_tab_jewels))
		phone.tap(text(FoundationR.string.elo_plus_label))
		phone.waitUntil(30.0) { text(BillingR.string.subscription_buy_monthly_subscription) in it }
		Adapty.nextPurchasePaid = true
		phone.tap(text(BillingR.string.subscription_buy_monthly_subscription))
		phone.waitUntil(30.0) { GlobalContext.get().get<ActorManager>().actorUser.value?.premium == true }

		phone.tap(text(LegacyR.string.main_navigation_bar_games))
		phone.waitUntil(30.0) { "Stone Rows" in it }
		phone.tap("Stone Rows")
		phone.waitUntil(30.0) { text(GameStartR.string.game_profile_with_friends) in it }
		phone.tap(text(GameStartR.string.game_profile_with_friends))
		phone.waitFor(2.0)
		phone.type(text(GameStartR.string.game_start_search_user_search_placeholder), "ben")
		phone.waitUntil(30.0) { "1st match" in it }
		phone.tap("1st match")
		val matches = GlobalContext.get().get<MatchManager>().activeMatches
		phone.waitUntil(30.0) { matches.value.isNotEmpty() }
		val matchId = matches.value.single().matchId

		// the match's chat card's button
		GlobalContext.get().get<EloNavigation>().navigate(ScreenName.StartVoiceChat, StartVoiceChatArgs(matchId))
		phone.waitUntil(30.0) { text(VoiceChatR.string.start_voice_chat_description) in it }
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
		phone.tap(text(VoiceChatR.string.start_voice_chat_button))
		val chat = { JSONObject(state.readText()).getJSONObject("voiceChats").getJSONObject(matchId) }
		phone.waitUntil(30.0) { state.readText().contains("\"voiceChats\"") }
		assertEquals(listOf("Active", "Invited"), chat().states())
		// the server as ben's phone meets it, for examples/voicechat-join.steps (only a test may pay anna's Elo+)
		state.copyTo(File("target/voicechat-state.json"), overwrite = true)

		val (exit, output) = startAnotherPhone(BensPhone::class.java, "voicechat.id" to matchId)
		assertEquals(output, 0, exit)
		assertEquals(listOf("Active", "Inactive"), chat().states())
	}

	/** Ben's phone, which [VoiceChatTest] starts in a process of its own. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class BensPhone {
		@Test
		fun joinsMutesAndLeaves() {
			val phone = AppDriver()
			phone.signIn("ben")
			val text = { id: Int -> phone.activity.getString(id) }
			phone.waitUntil(30.0) { text(VoiceChatR.string.join_voice_chat_headline) in it }
			assertTrue(phone.activity.getString(VoiceChatR.string.join_voice_chat_message, "anna") in phone.screenTexts())
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
			phone.tap(text(VoiceChatR.string.voice_chat_join))
			val repository = GlobalContext.get().get<VoiceChatRepository>()
			phone.waitUntil(30.0) { repository.activeVoiceChat.value?.members?.size == 2 }
			val ben = GlobalContext.get().get<ActorManager>().actorUser.value!!.userId
			assertEquals(System.getProperty("voicechat.id"), repository.activeVoiceChat.value?.voiceChatId)

			// the card stack's voice chat button opens its settings
			GlobalContext.get().get<EloNavigation>().navigate(ScreenName.VoiceChatSettings, VoiceChatSettingsArgs(System.getProperty("voicechat.id")))
			phone.waitUntil(30.0) { text(VoiceChatR.string.voice_chat_leave) in it }
			phone.tapTheButtonBefore(text(VoiceChatR.string.voice_chat_leave))
			assertTrue(repository.activeVoiceChat.value!!.isMuted(ben))
			phone.tap(text(VoiceChatR.string.voice_chat_leave))
			phone.waitUntil(30.0) { text(VoiceChatR.string.leave_voice_chat_title) in it }
			phone.tap(text(VoiceChatR.string.voice_chat_leave))
			phone.waitUntil(30.0) { repository.activeVoiceChat.value == null }
			assertNull(repository.activeVoiceChat.value)
			// his leaving reaches the server, whose state anna's test reads
			val users = { synchronized(GameServer) { (GameServer.table("voiceChats")[System.getProperty("voicechat.id")]?.get("users") as List<*>).map { it as Map<*, *> } } }
			phone.waitUntil(30.0) { users().any { it["userId"] == ben && it["state"] == "Inactive" } }
		}
	}

	private companion object {
		fun JSONObject.states(): List<String> = getJSONArray("users").let { users -> (0 until users.length()).map { users.getJSONObject(it).getString("state") } }

		fun AppDriver.readTheWelcomeNews() {
			waitUntil(30.0) { activity.getString(NewsR.string.news_custom_card_button_label) in it }
			tap(activity.getString(NewsR.string.news_custom_card_button_label))
			waitFor(2.0)
			back()
			waitFor(1.0)
			back()
			waitFor(1.0)
		}

		/** Taps the button just before the one that shows [label] (the voice chat settings' microphone, an icon with no text, sits before Leave). */
		fun AppDriver.tapTheButtonBefore(label: String) {
			val nodes = roots(activity.window.decorView).flatMap { it.semanticsOwner.unmergedRootSemanticsNode.all() }
			val clickable = nodes.filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
			val labelled = clickable.last { node -> node.all().any { label in (it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } ?: emptyList()) } }
			clickable[clickable.indexOf(labelled) - 1].config[SemanticsActions.OnClick].action?.invoke()
			waitFor(0.5)
		}

		fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

		fun roots(view: View): List<RootForTest> = when (view) {
			is RootForTest -> listOf(view)
			is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
			else -> emptyList()
		}
	}
}
