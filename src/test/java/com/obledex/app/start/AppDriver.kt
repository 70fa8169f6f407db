package com.obledex.app.start

import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.InputDevice
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.google.firebase.messaging.FirebaseMessagingService
import gameserver.GameServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowUiAutomation
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.FutureTask

/**
 * Plays the phone and the user, and no more: boots the app in Robolectric as Android does (the
 * manifest's Application and androidx.startup's initializers, then the launcher activity), taps,
 * types, goes back, waits, opens links, delivers pushes, plays a game page's part, and reads or
 * saves what the screen shows. Whatever the app should create, the app creates. A test class that
 * plays a game page ([game]) declares `@Config(shadows = [GamePageWebView::class])`, as Start does.
 */
class AppDriver {
	lateinit var activity: Activity
		private set

	private lateinit var controller: ActivityController<out Activity>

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
		// The phone's own id, which Robolectric leaves empty (each start is another phone: the app
		// derives its sign-up password from it), and the game's server: its stand-in on loopback.
		Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().replace("-", "").take(16))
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
		controller = Robolectric.buildActivity(type, intent).setup()
		activity = controller.get()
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
			// The clock goes on one frame, and the tasks that are due run; each next frame comes only as
			// the clock passes it (Robolectric's idleFor would run them for ever while a screen animates
			// for ever: each frame moves its clock on and is due at once).
			val end = SystemClock.uptimeMillis() + FRAME_MS
			ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS))
			while (!looper.isIdle && SystemClock.uptimeMillis() <= end) looper.runOneTask()
			composeRoots().forEach { it.measureAndLayoutForTest() }
		}
	}

	/** Lets the app run until [find] finds what a step needs on the screen, as a user waits for it to show, for at most [SHOW_SECONDS]; what it found last. */
	private fun <T : Any> waitUntilShown(find: () -> T?): T? {
		repeat(SHOW_SECONDS * 2) { find()?.let { return it }; waitFor(0.5) }
		return find()
	}

	/** The texts that the screen shows: Compose's semantics tree and the Views of each window, in drawing order. */
	fun screenTexts(): List<String> = buildList {
		forEachShownView { view ->
			when {
				view is RootForTest -> forEachNode(view.semanticsOwner.unmergedRootSemanticsNode) { node -> addAll(node.texts()) }
				view is TextView && !view.text.isNullOrBlank() -> add(view.text.toString())
			}
		}
	}

	/**
	 * Taps the topmost thing that shows [text] and can be tapped (the last in drawing order, later
	 * windows over earlier ones): a Compose node (or its nearest clickable parent) or a View (or its
	 * nearest clickable parent), once the screen shows it. A disabled control takes the tap and does
	 * nothing, as under a finger.
	 */
	fun tap(text: String) {
		val showing = {
			buildList {
				forEachShownView { view ->
					when {
						view is RootForTest -> forEachNode(view.semanticsOwner.unmergedRootSemanticsNode) { if (text in it.texts()) add(it) }
						view is TextView && view.text.toString() == text -> add(view)
					}
				}
			}
		}
		val shown = waitUntilShown { showing().ifEmpty { null } }.orEmpty()
		check(shown.isNotEmpty()) { "no '$text' on the screen: ${screenTexts()}" }
		when (val target = shown.mapNotNull { (it as? SemanticsNode)?.clickable() ?: (it as? View)?.clickable() }.lastOrNull()) {
			is SemanticsNode -> if (target.config.getOrNull(SemanticsProperties.Disabled) == null) target.config[SemanticsActions.OnClick].action?.invoke()
			is View -> if (target.isEnabled) target.performClick()
			else -> error("'$text' is shown but nothing around it can be tapped")
		}
		waitFor(0.3)
	}

	/**
	 * Taps the point ([x], [y]) of the screen, in the pixels of [screenshot]'s picture, as a finger
	 * does: a touch down and, some frames later, up, handed to the topmost window there as the phone
	 * hands them, so that Compose and the Views take them as any touch.
	 */
	fun tap(x: Float, y: Float) {
		val down = SystemClock.uptimeMillis()
		for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
			touch(down, action, x, y)
			waitFor(0.1)
		}
		waitFor(0.2)
	}

	/** A finger held for a second on the topmost thing that shows [text] (a long press), where the finger's touches land, once it shows. */
	fun longPress(text: String) {
		val node = waitUntilShown { composeRoots().mapNotNull { root -> findNode(root) { text in it.texts() } }.lastOrNull() } ?: error("no '$text' on the screen")
		val (x, y) = node.boundsInWindow.center.let { it.x to it.y }
		val down = SystemClock.uptimeMillis()
		touch(down, MotionEvent.ACTION_DOWN, x, y)
		waitFor(1.0)
		touch(down, MotionEvent.ACTION_UP, x, y)
		waitFor(0.5)
	}

	/** The user picks the picture [file] in the photo picker that the app opened, as the phone's media provider hands it over. */
	fun pick(file: File) {
		val picker = requireNotNull(shadowOf(activity).nextStartedActivityForResult) { "the app opened no picker" }
		require(picker.intent.action == MediaStore.ACTION_PICK_IMAGES) { "the app opened no photo picker: ${picker.intent}" }
		val picture = file.readBytes()
		val uri = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/${file.name}")
		shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { picture.inputStream() }
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
		waitFor(2.0)
	}

	/** A finger's fling from X1 Y1 to X2 Y2 (the pixels of a screenshot's picture), in a tenth of a second. */
	fun swipe(x1: Float, y1: Float, x2: Float, y2: Float) {
		val down = SystemClock.uptimeMillis()
		for (step in 0..SWIPE_MOVES) {
			val action = when (step) {
				0 -> MotionEvent.ACTION_DOWN
				SWIPE_MOVES -> MotionEvent.ACTION_UP
				else -> MotionEvent.ACTION_MOVE
			}
			if (step > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(100L / SWIPE_MOVES))
			touch(down, action, x1 + (x2 - x1) * step / SWIPE_MOVES, y1 + (y2 - y1) * step / SWIPE_MOVES)
		}
		waitFor(0.5)
	}

	/** The user taps Allow in the dialog of the permissions that the app asked for last. */
	fun allow() {
		val request = requireNotNull(shadowOf(activity).lastRequestedPermission) { "the app asked for no permission" }
		shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
		waitFor(0.5)
	}

	/** A finger's touch event [action] at [x] [y] of a gesture that began at [down], as the touchscreen delivers it. */
	private fun touch(down: Long, action: Int, x: Float, y: Float) {
		val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
		event.source = InputDevice.SOURCE_TOUCHSCREEN
		ShadowUiAutomation.injectInputEvent(event)
		event.recycle()
	}

	/** Types [text] into the field labelled or showing [field], or into the first field when [field] is null, once it shows. */
	fun type(field: String?, text: String) {
		val found = waitUntilShown {
			composeRoots().firstNotNullOfOrNull { root ->
				findNode(root) { it.config.getOrNull(SemanticsActions.SetText) != null && (field == null || field in it.textsWithin()) }
			} ?: findView { it is EditText && it.isShown && (field == null || field == it.hint?.toString() || field == it.text.toString()) }
		}
		when (found) {
			is SemanticsNode -> found.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
			is EditText -> found.setText(text)
			else -> error("no field ${field?.let { "'$it' " } ?: ""}on the screen")
		}
		waitFor(0.3)
	}

	/** The back key. */
	@Suppress("DEPRECATION")
	fun back() {
		activity.onBackPressed()
		waitFor(0.3)
	}

	/**
	 * Opens [uri] as Android does when one follows a link to the app: a VIEW intent with the link as
	 * its data, resolved by the manifest's intent filters to the running (single task) activity,
	 * which gets it through onNewIntent.
	 */
	fun open(uri: String) {
		val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		val opens = activity.packageManager.queryIntentActivities(intent.setPackage(activity.packageName), 0).map { it.activityInfo.name }
		check(activity.javaClass.name in opens) { "no activity of the app opens $uri (only $opens)" }
		deliver(intent.setClassName(activity, activity.javaClass.name))
	}

	/** Whether the phone shows its home screen (after [home]): the app's activity is stopped, its process in the background. */
	var atHome = false
		private set

	/** The home key: the activity is paused and stopped, and the app's process goes to the background, as the phone does. */
	fun home() {
		controller.pause().stop()
		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
		atHome = true
		waitFor(0.3)
	}

	/**
	 * Taps the shown notification whose title or text is [text]: the phone cancels it if it cancels itself, and sends its
	 * content intent, an activity of the app (resolved by the manifest) that gets it as Android hands it on.
	 */
	fun tapNotification(text: String) {
		val manager = activity.getSystemService(NotificationManager::class.java)!!
		val shown = manager.activeNotifications.lastOrNull { text in it.notification.texts() } ?: error("no notification '$text' (only ${notifications()})")
		if (shown.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(shown.tag, shown.id)
		val intent = Intent(shadowOf(checkNotNull(shown.notification.contentIntent) { "the notification '$text' opens nothing" }).savedIntent)
		val opens = intent.component?.className ?: activity.packageManager.queryIntentActivities(intent, 0).firstOrNull()?.activityInfo?.name
		check(opens == activity.javaClass.name) { "the notification '$text' opens $opens, not the app's ${activity.javaClass.name}" }
		deliver(intent.setClassName(activity, opens))
	}

	/**
	 * Hands [intent] to the app's (single task) activity as Android does: the running one gets it through onNewIntent,
	 * brought back to the front first (restarted, then resumed after) if it was stopped; a finished one is started anew with it.
	 */
	private fun deliver(intent: Intent) {
		if (activity.isFinishing || activity.isDestroyed) {
			@Suppress("UNCHECKED_CAST")
			controller = Robolectric.buildActivity(activity.javaClass as Class<Activity>, intent).setup()
			activity = controller.get()
		} else if (atHome) {
			controller.restart().newIntent(intent).resume()
		} else {
			controller.newIntent(intent)
		}
		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
		atHome = false
		waitFor(0.3)
	}

	/** The importance of the app's process, as Android reports it (ActivityManager's running processes). */
	private fun setImportance(importance: Int) =
		activity.getSystemService(ActivityManager::class.java)!!.runningAppProcesses.orEmpty().filter { it.pid == Process.myPid() }.forEach { it.importance = importance }

	/**
	 * Delivers a push message with [data] (the keys as Firebase carries them, see RemoteMessage) as Firebase does: the
	 * manifest's messaging service (the one whose intent filter is com.google.firebase.MESSAGING_EVENT) is created and
	 * gets the message's intent on a thread of its own (a notification message in the background goes to the tray,
	 * any other to onMessageReceived), then is destroyed.
	 */
	fun push(data: Map<String, String>) {
		val application = RuntimeEnvironment.getApplication()
		val services = application.packageManager.queryIntentServices(Intent(MESSAGING_EVENT).setPackage(application.packageName), 0)
		val service = checkNotNull(services.firstOrNull()?.serviceInfo) { "the manifest names no messaging service" }
		@Suppress("UNCHECKED_CAST")
		val controller = Robolectric.buildService(Class.forName(service.name) as Class<Service>).create()
		val messaging = controller.get() as FirebaseMessagingService
		val intent = Intent(MESSAGING_EVENT).setPackage(application.packageName)
		data.forEach { (key, value) -> intent.putExtra(key, value) }
		onThread("Firebase-Messaging") { messaging.handleIntent(intent) }
		controller.destroy()
		waitFor(0.3)
	}

	/** The activities that the app started since the last call (a link that it hands to the browser, …): each one's action and link or class. */
	fun opened(): List<String> =
		generateSequence { shadowOf(activity).nextStartedActivity }.map { "${it.action} ${it.dataString ?: it.component?.className}" }.toList()

	/** The notifications that the phone shows: each one's title and text. */
	fun notifications(): List<String> =
		activity.getSystemService(NotificationManager::class.java)!!.activeNotifications.map { it.notification.texts().joinToString(": ") }

	private fun Notification.texts(): List<String> =
		listOfNotNull(extras.getCharSequence(Notification.EXTRA_TITLE), extras.getCharSequence(Notification.EXTRA_TEXT)).map { it.toString() }

	/**
	 * Plays the game page's part, which no WebView runs here: hands [json] to the open game card's
	 * page bridge, the object that the app registered on its WebView for the page
	 * (`AndroidInterface.postMessage`), on a thread of its own as the WebView does.
	 */
	fun game(json: String) {
		val bridge = buildList {
			forEachShownView { view -> if (view is WebView) Shadow.extract<ShadowWebView>(view).getJavascriptInterface(PAGE_BRIDGE)?.let(::add) }
		}.lastOrNull() ?: error("no game page is open")
		val postMessage = bridge.javaClass.methods.single { it.name == "postMessage" && it.isAnnotationPresent(JavascriptInterface::class.java) }
		onThread("JavaBridge") { postMessage.invoke(bridge, json) }
		waitFor(0.3)
	}

	/** What the app sent to the game pages since the last call: each script that it ran in their WebViews. */
	fun sentToPage(): List<String> = synchronized(GamePageWebView.sent) { GamePageWebView.sent.toList().also { GamePageWebView.sent.clear() } }

	/**
	 * Writes what the screen shows to a PNG file, drawn by the phone's renderer as a screenshot is
	 * (PixelCopy): Compose's layers too, and a game page's area plain (its WebView draws nothing here).
	 */
	fun screenshot(file: File) {
		val view = activity.window.decorView
		val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
		PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
		file.absoluteFile.parentFile?.mkdirs()
		file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
	}

	private fun onThread(name: String, block: () -> Unit) = FutureTask(block).also { Thread(it, name).start() }.get()

	/** The windows' views (the activity's and any dialog or popup over it), from the bottom up. */
	private fun windows(): List<View> =
		ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").toList().ifEmpty { listOf(activity.window.decorView) }

	private fun forEachShownView(block: (View) -> Unit) = windows().forEach { forEachView(it, block) }

	private fun composeRoots(): List<RootForTest> = buildList {
		forEachShownView { if (it is RootForTest) add(it) }
	}

	private fun findNode(root: RootForTest, match: (SemanticsNode) -> Boolean): SemanticsNode? {
		var found: SemanticsNode? = null
		forEachNode(root.semanticsOwner.unmergedRootSemanticsNode) { if (found == null && match(it)) found = it }
		return found
	}

	private fun findView(match: (View) -> Boolean): View? {
		var found: View? = null
		forEachShownView { if (found == null && match(it)) found = it }
		return found
	}

	private fun SemanticsNode.texts(): List<String> =
		(config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
			listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
			config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).filter { it.isNotBlank() }

	/** The node itself or the nearest node around it that can be tapped. */
	private fun SemanticsNode.clickable(): SemanticsNode? =
		generateSequence(this) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }

	/** The view itself or the nearest view around it that can be tapped. */
	private fun View.clickable(): View? = generateSequence(this) { it.parent as? View }.firstOrNull { it.isClickable }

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
		const val SWIPE_MOVES = 10
		/** How long a step waits for the text or field that it needs to show, as long as a busy machine needs. */
		const val SHOW_SECONDS = 30
		const val MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
		/** The name under which a game page finds the app's bridge (GameCardWebView's JavaScript interface). */
		const val PAGE_BRIDGE = "AndroidInterface"
	}
}

/**
 * The phone's WebView as a game page sees it: each script that the app runs in it (evaluateJavascript,
 * or loadUrl with a javascript: link) is kept for [AppDriver.sentToPage], and evaluateJavascript's
 * callback gets the page's answer ("null": the page's message handler returns nothing), as a WebView
 * answers on the main thread once the script ran.
 */
@Implements(WebView::class)
class GamePageWebView : ShadowWebView() {
	@Implementation
	override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
		super.evaluateJavascript(script, callback)
		synchronized(sent) { sent += script }
		if (callback != null) Handler(Looper.getMainLooper()).post { callback.onReceiveValue("null") }
	}

	@Implementation
	override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
		super.loadUrl(url, additionalHttpHeaders)
		if (url.startsWith("javascript:")) synchronized(sent) { sent += url }
	}

	companion object {
		val sent = mutableListOf<String>()
	}
}
