package com.obledex.app.start

import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import gameserver.GameServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/**
 * Plays the phone and the user, and no more: boots the app in Robolectric as Android does (the
 * manifest's Application and androidx.startup's initializers, then the launcher activity), taps,
 * types, goes back, waits, and reads or saves what the screen shows. Whatever the app should create,
 * the app creates.
 */
class AppDriver {
	lateinit var activity: Activity
		private set

	/** Starts the app and opens its sign-up screen, as a new user does from the Loading screen. */
	fun openSignUp() {
		launch()
		waitFor(6.0)
		tap(activity.getString(com.obledex.app.feature.signup.R.string.signup_signin_signup))
		waitFor(2.0)
	}

	/**
	 * Installs the manifest's content providers (androidx.startup's among them), as Android does when
	 * the process starts and Robolectric doesn't, then starts the launcher activity that the manifest
	 * names, as the home screen does.
	 */
	fun launch(): Activity {
		val application = RuntimeEnvironment.getApplication()
		// The phone's own id, which Robolectric leaves empty, and the game's server: its stand-in on loopback.
		Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
		// Animations off, as on a test phone: endless ones would keep the main looper busy for ever.
		Settings.Global.putFloat(application.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
		// The phone is on Wi-Fi, and has no password manager (no credential service), like a phone without Google's services.
		val connectivity = application.getSystemService(ConnectivityManager::class.java)!!
		val wifi = ShadowNetworkCapabilities.newInstance()
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
		shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
		shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
		Shadow.extract<ShadowContextImpl>(application.baseContext).removeSystemService(Context.CREDENTIAL_SERVICE)
		if (System.getProperty("elo.server") == null) System.setProperty("elo.server", GameServer.start())
		application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS).providers?.forEach { provider ->
			@Suppress("UNCHECKED_CAST")
			Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
		}
		val intent = requireNotNull(application.packageManager.getLaunchIntentForPackage(application.packageName)) {
			"the manifest names no launcher activity"
		}.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		@Suppress("UNCHECKED_CAST")
		val type = Class.forName(intent.component!!.className) as Class<Activity>
		activity = Robolectric.buildActivity(type, intent).setup().get()
		waitFor(0.5)
		return activity
	}

	/**
	 * Lets the app run for [seconds]: the main looper's clock and the background threads both go on,
	 * and each frame lays out what Compose shows, as the phone's drawing does (Robolectric draws nothing).
	 */
	@OptIn(ExperimentalComposeUiApi::class)
	fun waitFor(seconds: Double) {
		val looper = shadowOf(Looper.getMainLooper())
		repeat((seconds * 1000 / FRAME_MS).toInt().coerceAtLeast(1)) {
			Thread.sleep(FRAME_MS)
			looper.idleFor(Duration.ofMillis(FRAME_MS))
			composeRoots().forEach { it.measureAndLayoutForTest() }
		}
	}

	/** The texts that the screen shows: Compose's semantics tree and the Views, in drawing order. */
	fun screenTexts(): List<String> = buildList {
		forEachView(activity.window.decorView) { view ->
			when {
				view is RootForTest -> forEachNode(view.semanticsOwner.unmergedRootSemanticsNode) { node -> addAll(node.texts()) }
				view is TextView && view.isShown && !view.text.isNullOrBlank() -> add(view.text.toString())
			}
		}
	}

	/** Taps the first thing that shows [text] and can be tapped: a clickable Compose node (or its clickable parent) or a View. */
	fun tap(text: String) {
		for (root in composeRoots()) {
			val node = findNode(root) { it.texts().any { t -> t == text } && it.clickable() != null } ?: continue
			val target = node.clickable()!!
			// A disabled control takes the tap and does nothing, as under a finger.
			if (target.config.getOrNull(SemanticsProperties.Disabled) == null) target.config[SemanticsActions.OnClick].action?.invoke()
			return waitFor(0.3)
		}
		check(composeRoots().none { root -> findNode(root) { it.texts().any { t -> t == text } } != null }) {
			"'$text' is shown but nothing around it can be tapped"
		}
		val view = findView { it is TextView && it.isShown && it.text.toString() == text }
			?: error("no '$text' on the screen")
		var clickable: View = view
		while (!clickable.isClickable) clickable = clickable.parent as? View ?: error("'$text' can't be tapped")
		clickable.performClick()
		waitFor(0.3)
	}

	/** Types [text] into the field labelled or showing [field], or into the first field when [field] is null. */
	fun type(field: String?, text: String) {
		for (root in composeRoots()) {
			val node = findNode(root) {
				it.config.getOrNull(SemanticsActions.SetText) != null && (field == null || field in it.textsWithin())
			} ?: continue
			node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
			return waitFor(0.3)
		}
		val view = findView {
			it is EditText && it.isShown && (field == null || field == it.hint?.toString() || field == it.text.toString())
		} as? EditText ?: error("no field ${field?.let { "'$it' " } ?: ""}on the screen")
		view.setText(text)
		waitFor(0.3)
	}

	/** The back key. */
	@Suppress("DEPRECATION")
	fun back() {
		activity.onBackPressed()
		waitFor(0.3)
	}

	/** Writes what the screen shows to a PNG file. */
	fun screenshot(file: File) {
		val view = activity.window.decorView
		val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
		view.draw(Canvas(bitmap))
		file.absoluteFile.parentFile?.mkdirs()
		file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
	}

	private fun composeRoots(): List<RootForTest> = buildList {
		forEachView(activity.window.decorView) { if (it is RootForTest) add(it) }
	}

	private fun findNode(root: RootForTest, match: (SemanticsNode) -> Boolean): SemanticsNode? {
		var found: SemanticsNode? = null
		forEachNode(root.semanticsOwner.unmergedRootSemanticsNode) { if (found == null && match(it)) found = it }
		return found
	}

	private fun findView(match: (View) -> Boolean): View? {
		var found: View? = null
		forEachView(activity.window.decorView) { if (found == null && match(it)) found = it }
		return found
	}

	private fun SemanticsNode.texts(): List<String> =
		(config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
			listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
			config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).filter { it.isNotBlank() }

	/** The node itself or the nearest node around it that can be tapped. */
	private fun SemanticsNode.clickable(): SemanticsNode? =
		generateSequence(this) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }

	/** The texts of a node and of the nodes inside it, such as a text field's label. */
	private fun SemanticsNode.textsWithin(): List<String> = texts() + children.flatMap { it.textsWithin() }

	private fun forEachNode(node: SemanticsNode, block: (SemanticsNode) -> Unit) {
		block(node)
		node.children.forEach { forEachNode(it, block) }
	}

	private fun forEachView(view: View, block: (View) -> Unit) {
		if (!view.isShown && view.parent != null) return
		block(view)
		if (view is ViewGroup) for (i in 0 until view.childCount) forEachView(view.getChildAt(i), block)
	}

	private companion object {
		const val FRAME_MS = 16L
		const val ANDROID_ID = "5f3c2a1b9d8e7f60"
	}
}
