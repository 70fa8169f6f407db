/*
 * Sets up app-wide logging, crash reporting, a coroutine scope and a static instance in the
 * constructor, so they exist before onCreate runs. Log messages fan out through LoggingForest to
 * three trees: the Android log, Crashlytics and errorLog. onCreate records device details and
 * forwards MainActivity resume and pause events to applicationLifecycle, while wiring eloActivity
 * into each MainActivity and detaching it again on destroy. onTerminate sends OnDestroy, cancels
 * the scope and clears the instance that get() returns.
 */
package com.obledex.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.content.Context
import android.os.Bundle

import androidx.webkit.WebViewCompat

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.application.ActivityLifecycleCallbacksAdapter
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.ErrorLog
import com.obledex.app.core.logging.AndroidLoggingTree
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.LoggingForest
import com.obledex.app.core.logging.LoggingTree
import com.obledex.app.core.logging.logger
import com.obledex.app.core.utils.EloClock
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class EloAndroidApplication() : Application() {
	internal var webViewVersion: String? = null
	private val logger by logger()
	/**
	 * Stays -1 until onCreate reads ActivityManager.memoryClass, the per-app heap limit in
	 * megabytes.
	 */
	internal var memoryClass = -1
	internal val applicationLifecycle = ApplicationLifecycle()
	internal val eloActivity = DefaultEloActivity(this)
	/**
	 * Fixed to Live, so errorLog keeps Info, the Android tree keeps Error and the Crashlytics tree
	 * keeps Info.
	 */
	private val flavor: BuildFlavor = BuildFlavor.Live

	internal val errorLog: ErrorLog
	internal val applicationScope: ApplicationScope

	init {
		// Assigned first so get() works for anything created during construction; reset to null in
		// onTerminate.
		_instance = this
		// disable debug coroutines mode
		System.setProperty("kotlinx.coroutines.debug", "off")

		// errorLog is also planted as a tree below, so it receives the same log calls as the other
		// trees.
		errorLog = DebugErrorLog(if (flavor == BuildFlavor.Live) LogLevel.Info else LogLevel.Debug)

		// logging tree promoting messages to Firebase
		val loggingTree = object : LoggingTree {
			private val minLevel = when (flavor) {
				BuildFlavor.Dev -> LogLevel.Debug
				BuildFlavor.Beta -> LogLevel.Info
				else -> LogLevel.Info
			}

			// A message passes when its level is declared at or after minLevel in LogLevel, since
			// only ordinals are compared.
			override fun isLoggable(tag: String, level: LogLevel): Boolean = level.ordinal >= minLevel.ordinal

			override fun log(tag: String, level: LogLevel, throwable: Throwable?, message: String) {
				// For tag "Net", message "timeout" and an exception, this yields "Net: timeout",
				// then the exception message (or "<empty message>"), then the full stack trace,
				// each on its own line.
				val fullMessage = buildString {
					append(tag)
					append(": ")
					append(message)
					if (throwable != null) {
						appendLine()
						append(throwable.localizedMessage ?: throwable.message ?: "<empty message>")
						appendLine()
						append(throwable.stackTraceToString())
					}
				}

				// basic logging, everything goes to firebase
				FirebaseCrashlytics.getInstance().log(fullMessage)

				// record exceptions, except cancellations
				if (throwable != null && throwable !is CancellationException) {
					// Coroutine cancellations use this same CancellationException type on the JVM,
					// so they reach Crashlytics as text but are never recorded as exceptions.
					FirebaseCrashlytics.getInstance().recordException(throwable)
				}
			}
		}

		// plant the logging trees
		LoggingForest.plant(AndroidLoggingTree(if (flavor == BuildFlavor.Live) LogLevel.Error else LogLevel.Info))
		LoggingForest.plant(loggingTree)
		LoggingForest.plant(errorLog)

		logger.info("initializing")

		measure("facebook") {
		}

		applicationScope = object : ApplicationScope {
			// SupervisorJob keeps one failed child from cancelling its siblings or the scope; the
			// handler logs failures from launch that nothing else catches.
			override val coroutineContext = CoroutineName("ApplicationScope") +
					SupervisorJob() +
					CoroutineExceptionHandler { _, e ->
						logger.error(e, callback = { "error in application scope coroutine" })
					}
		}

		// default exceptions handler
		val handler = Thread.getDefaultUncaughtExceptionHandler()

		// The previous default handler is captured before replacing it, so every uncaught
		// exception still reaches it after logging.
		Thread.setDefaultUncaughtExceptionHandler { t, e ->
			// log uncaught exceptions
			logger.error(e) {
				"${t.name}: uncaught exception detected"
			}

			// everything goes to the default handler
			handler?.uncaughtException(t, e)
		}
	}

	override fun onCreate() {
		logger.info { "onCreate" }
		super.onCreate()

		// Null when the device has no current WebView package.
		webViewVersion = WebViewCompat.getCurrentWebViewPackage(this)?.versionName
		memoryClass = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass

		logger.debug { "onCreate: webViewVersion=$webViewVersion, memoryClass=$memoryClass, maxMemory=${Runtime.getRuntime().maxMemory() / 1048576}" }

		// Sent before the activity callbacks are registered, so OnCreate always comes before any
		// OnResume or OnPause.
		applicationLifecycle.handleLifecycleEvent(EloLifecycle.Event.OnCreate)

		registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
			override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
				logger.info { "onActivityCreated: ${activity.javaClass.simpleName}" }
				// Only MainActivity is wired to eloActivity and drives applicationLifecycle; other
				// activities are only logged.
				if (activity is MainActivity) {
					activity.eloActivity = eloActivity
					eloActivity.onMainActivityCreated(activity)
				}
			}

			override fun onActivityResumed(activity: Activity) {
				logger.info { "onActivityResumed: ${activity.javaClass.simpleName}" }
				if (activity is MainActivity) {
					applicationLifecycle.handleLifecycleEvent(EloLifecycle.Event.OnResume)
				}
			}

			override fun onActivityPaused(activity: Activity) {
				logger.info { "onActivityPaused: ${activity.javaClass.simpleName}" }
				if (activity is MainActivity) {
					applicationLifecycle.handleLifecycleEvent(EloLifecycle.Event.OnPause)
				}
			}

			override fun onActivityDestroyed(activity: Activity) {
				logger.info { "onActivityDestroyed: ${activity.javaClass.simpleName}" }
				if (activity is MainActivity) {
					// The activity's reference is cleared before eloActivity is told, mirroring
					// the order used in onActivityCreated.
					activity.eloActivity = null
					eloActivity.onMainActivityDestroyed(activity)
				}
			}
		})

		// test the KeyChain on this device in the background
		applicationScope.launch(context = Dispatchers.IO) {
			// Runs on the IO dispatcher; any exception it throws reaches the scope's
			// CoroutineExceptionHandler and is logged.
			KeyChainTest(this@EloAndroidApplication).test()
		}

		logger.info { "onCreate: finished" }
	}

	/**
	 * Android calls onTerminate only in emulated processes, so on real devices this cleanup
	 * normally does not run.
	 */
	override fun onTerminate() {
		super.onTerminate()
		applicationLifecycle.handleLifecycleEvent(EloLifecycle.Event.OnDestroy)

		// cancel all coroutines of the application scope
		applicationScope.cancel()

		_instance = null
	}

	override fun onTrimMemory(level: Int) {
		super.onTrimMemory(level)
		logger.warn { "onTrimMemory: level=${level.getTrimMemoryName()}" }
	}

	private fun measure(name: String, block: () -> Unit) {
		val startTime = EloClock.currentTimeMillis()
		block()
		// Elapsed wall time in milliseconds, taken as the difference of two EloClock readings
		// around the block.
		val duration = EloClock.currentTimeMillis() - startTime
		logger.debug { "$name took $duration msecs" }
	}

	companion object {
		private var _instance: EloAndroidApplication? = null

		/**
		 * Throws IllegalArgumentException if no instance has been constructed yet or after
		 * onTerminate has cleared it.
		 */
		fun get(): EloAndroidApplication = requireNotNull(_instance)
	}
}

/**
 * Readable name of a trim memory level
 */
private fun Int.getTrimMemoryName() = when(this) {
	// Unnamed levels print their raw value, so level 5 logs as "LEVEL(5)".
	TRIM_MEMORY_UI_HIDDEN -> "TRIM_MEMORY_UI_HIDDEN"
	TRIM_MEMORY_BACKGROUND -> "TRIM_MEMORY_BACKGROUND"
	else -> "LEVEL($this)"
}
