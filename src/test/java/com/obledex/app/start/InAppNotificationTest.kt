package com.obledex.app.start

import com.obledex.app.chat.R as ChatR
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.inappnotifications.R as InAppR
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.feature.user.R as UserR
import com.obledex.app.start.Phones.openProfile
import com.obledex.app.ui.foundation.R as FoundationR
import gameserver.Accounts
import gameserver.Friends
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.lang.management.ManagementFactory

/**
 * In-app notifications for another user's acts: anna's app is open when ben, on another phone (a
 * process of its own, on the same server), asks her friendship and writes her; the request shows over
 * her games, his message as a banner whose tap opens their chat, and accepting the request makes them
 * friends.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InAppNotificationTest {
	@Test
	fun anotherUsersRequestAndMessageShowWhileTheAppIsOpen() {
		System.setProperty("gameserver.accounts", "anna:secret123,ben:secret456")
		val phone = AppDriver()
		phone.signIn("anna", "secret123")

		val output = File.createTempFile("asker", ".log").apply { deleteOnExit() }
		val seen = File(output.path + ".seen").apply { deleteOnExit() }
		val other = startAnotherPhone(Asker::class.java, output, seen)
		// Each shows as it comes while ben's phone runs (until anna has seen both); the banner only for a few seconds.
		val text = { id: Int -> phone.activity.getString(id) }
		val request = phone.activity.getString(InAppR.string.friendship_accept_headline, "ben")
		val banner = text(InAppR.string.friends_notification_new_message_info)
		var accepted = false
		var chat: NavigationDestination? = null
		while (other.isAlive) {
			phone.waitFor(0.5)
			if (!accepted && request in phone.screenTexts()) {
				phone.tap(text(InAppR.string.friendship_accept_button))
				phone.waitUntil(30.0) { text(InAppR.string.friendship_accepted_headline) in it }
				accepted = text(InAppR.string.friendship_accepted_headline) in phone.screenTexts()
				phone.tap(text(FoundationR.string.button_label_ok))
			}
			if (chat == null && banner in phone.screenTexts()) {
				phone.tap(banner)
				val destination = { GlobalContext.get().get<Navigator>().state.value.backstack.last().destination }
				phone.waitUntil(30.0) { destination().screenName == ScreenName.UserProfileChat }
				chat = destination()
			}
			if (accepted && chat != null) seen.createNewFile()
		}
		assertEquals(output.readText().takeLast(4000), 0, other.exitValue())
		val (anna, ben) = synchronized(GameServer) { listOf("anna", "ben").map { (Accounts.find(it)!!["user"] as Map<*, *>)["userId"] as String } }
		assertTrue("the request accepted", accepted)
		assertEquals(listOf(ben), synchronized(GameServer) { Friends.friendIds(anna) })
		assertEquals(ScreenName.UserProfileChat, chat?.screenName)
		assertEquals(ben, chat?.args)
	}

	/** Ben's phone, which [InAppNotificationTest] starts in a process of its own on its server. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class Asker {
		@Test
		fun asksAnnasFriendshipAndWritesHer() {
			val phone = AppDriver()
			phone.signIn("ben", "secret456")
			phone.openProfile("anna")
			phone.tap(phone.activity.getString(UserR.string.user_profile_befriend))
			phone.waitFor(2.0)
			phone.tap(phone.activity.getString(UserR.string.user_profile_chat))
			phone.waitFor(2.0)
			phone.type(phone.activity.getString(ChatR.string.chat_send_message_hint), "Hello anna")
			phone.tap(281f, 441f) // the send button
			// ben's phone stays on until anna has seen his request and message (her test tells by the file that -Dseen names)
			phone.waitUntil(60.0) { File(System.getProperty("seen")).exists() }
		}
	}

	private companion object {
		fun AppDriver.signIn(name: String, password: String) {
			launch()
			waitFor(6.0)
			tap(activity.getString(SignupR.string.signup_signin_already_have_an_account))
			waitFor(1.0)
			tap(activity.getString(SignupR.string.signup_signin_elo_id_and_password))
			waitFor(2.0)
			type(activity.getString(FoundationR.string.elo_id_label), name)
			type(activity.getString(SettingsR.string.settings_edit_password_hint), password)
			tap(activity.getString(SignupR.string.signin_credentials_login_button_label))
			waitFor(4.0)
		}

		/** Starts [test] in a new JVM with this one's class path and settings, on this phone's server (elo.server), writing to [output]; -Dseen names [seen]. */
		fun startAnotherPhone(test: Class<*>, output: File, seen: File): Process {
			val settings = System.getProperties().stringPropertyNames()
				.filter { name -> listOf("robolectric.", "maven.", "elo.").any { name.startsWith(it) } }
				.map { "-D$it=${System.getProperty(it)}" } + "-Dseen=${seen.path}"
			val command = listOf(File(System.getProperty("java.home"), "bin/java").path) + ManagementFactory.getRuntimeMXBean().inputArguments +
				settings + listOf("-cp", System.getProperty("java.class.path"), JUnitCore::class.java.name, test.name)
			return ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start()
		}
	}
}
