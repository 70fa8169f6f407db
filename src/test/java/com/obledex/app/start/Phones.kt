package com.obledex.app.start

import gameserver.GameServer
import org.junit.runner.JUnitCore
import java.io.File
import java.lang.management.ManagementFactory
import com.obledex.app.feature.friends.R as FriendsR
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.feature.user.R as UserR
import com.obledex.app.ui.foundation.R as FoundationR

/** The phones of the friends' tests: users of gameserver.accounts sign in, each start in a process of its own. */
internal object Phones {
	const val ACCOUNTS = "anna:secret123,ben:secret456"

	/** Holds the accounts and a fresh server state file, shared with the phones that [startAnotherPhone] starts. */
	fun newServer(): File = File.createTempFile("gameserver-state", ".json").apply {
		delete()
		deleteOnExit()
		System.setProperty("gameserver.state", path)
		System.setProperty("gameserver.accounts", ACCOUNTS)
	}

	/** The password of [name] in [ACCOUNTS]. */
	fun passwordOf(name: String): String = ACCOUNTS.split(',').first { it.startsWith("$name:") }.substringAfter(':')

	/** Starts the app and signs in with [name] and its [password] (by default the one of [ACCOUNTS]), as the user does from the Loading screen. */
	fun AppDriver.signIn(name: String, password: String = passwordOf(name)) {
		launch()
		waitFor(6.0)
		val text = { id: Int -> activity.getString(id) }
		tap(text(SignupR.string.signup_signin_already_have_an_account))
		waitFor(1.0)
		tap(text(SignupR.string.signup_signin_elo_id_and_password))
		waitFor(2.0)
		type(text(FoundationR.string.elo_id_label), name)
		type(text(SettingsR.string.settings_edit_password_hint), password)
		tap(text(SignupR.string.signin_credentials_login_button_label))
		waitFor(4.0)
	}

	/** Opens [name]'s profile from the Friends tab's search (its button, beside the avatar, shows no text). */
	fun AppDriver.openProfile(name: String) {
		tap(activity.getString(LegacyR.string.main_navigation_bar_friends))
		waitFor(2.0)
		tap(283f, 28f)
		waitFor(1.0)
		type(activity.getString(FriendsR.string.friends_search_hint), name)
		waitForFound(name)
		tap(name)
		waitForText(activity.getString(UserR.string.user_profile_befriend))
	}

	/** Waits until a search for [name] shows the user found: the search field shows the name too, so until it shows twice. */
	fun AppDriver.waitForFound(name: String) = waitUntil(15.0) { texts -> texts.count { it == name } > 1 }

	/** Waits until this phone's server (the stand-in in this process) holds the chat message [text], as a user waits until it is sent. */
	fun AppDriver.waitUntilTheServerHolds(text: String) =
		waitUntil(30.0) { synchronized(GameServer) { GameServer.table("messages").values.any { it["text"] == text } } }

	/** Waits until the screen shows [text], as a user waits for it, for at most [seconds]. */
	fun AppDriver.waitForText(text: String, seconds: Int = 30) {
		repeat(seconds * 2) { if (text !in screenTexts()) waitFor(0.5) }
	}

	/** Runs [test] in a new JVM with this one's class path, JVM options and settings (the server's state file among them) and [extra] settings. */
	fun startAnotherPhone(test: Class<*>, vararg extra: Pair<String, String>): Pair<Int, String> {
		val settings = System.getProperties().stringPropertyNames()
			.filter { name -> listOf("robolectric.", "maven.", "gameserver.").any { name.startsWith(it) } }
			.map { "-D$it=${System.getProperty(it)}" } + extra.map { (name, value) -> "-D$name=$value" }
		val command = listOf(File(System.getProperty("java.home"), "bin/java").path) + ManagementFactory.getRuntimeMXBean().inputArguments +
			settings + listOf("-cp", System.getProperty("java.class.path"), JUnitCore::class.java.name, test.name)
		val process = ProcessBuilder(command).redirectErrorStream(true).start()
		val output = process.inputStream.bufferedReader().readText()
		return process.waitFor() to output.takeLast(4000)
	}
}
