package com.obledex.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebView
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.ActivityConfiguration
import com.obledex.app.core.android.view.ApplicationWindow
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.application.EloThemes
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.domain.usecases.UpdateUserConsentInformation
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.rx.Maybe
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.invitation.BranchInvitation
import com.obledex.app.ui.main.MainLayout
import io.branch.referral.Branch
import io.branch.referral.Branch.BranchReferralInitListener
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * MainActivity
 *
 * This activity represents the main entry point of the application.
 * It extends from `ComponentActivity` and implements the `KoinComponent` interface
 * to support dependency injection using Koin.
 *
 * Responsibilities:
 * - Handles application initialization.
 * - Manages activity lifecycle events.
 * - Coordinates dependency injection using Koin.
 * - Coroutine Scope for managing asynchronous tasks.
 *
 */
class MainActivity : ComponentActivity(), KoinComponent {

    private val logger = javaClass.simpleName.EloLogger()

    /**
     * SupervisorJob keeps one failed child from cancelling the others; failures are only logged.
     * The scope is cancelled in onDestroy.
     */
    private val coroutineScope = DisposableCoroutineScope(
        SupervisorJob() +
        Dispatchers.Main +
        CoroutineName("MainActivity") +
        CoroutineExceptionHandler { _, throwable ->
            logger.error(throwable) { "exception in coroutine" }
        }
    )

    /**
     * This is the Settings component that is injected using Koin.
     * It provides access to application settings.
     */
    private val settings: Settings = get()

    /**
     * This is the ApplicationWindow component that is injected using Koin.
     * It manages the application's window and its properties.
     */
    private val applicationWindow: ApplicationWindow = get()

    private val deepLinkHandler: DeepLinkHandler = get()

    /**
     * This is the EloNavigation component that is injected using Koin.
     * It manages the application's navigation.
     */
    private val navigator: EloNavigation = get()

    private val branchListener = BranchReferralInitListener { referringParams, error ->
        if (error == null) {
            // params are the deep linked params associated with the link that the user clicked before showing up
            logger.debug { "BRANCH SDK onInitFinished: $referringParams" }
            // optBoolean gives false when the key is missing, and the `true ==` form also treats
            // null params as not clicked.
            if (true == referringParams?.optBoolean("+clicked_branch_link")) {
                coroutineScope.launch {
                    // Resolved inside the coroutine on each click; only a BranchInvitation reacts
                    // to the link, and other Invitation types are left untouched.
                    get<Invitation>().run {
                        if (this is BranchInvitation) {
                            onBranchLinkClicked(referringParams)
                        }
                    }
                }
            }
        } else {
            logger.error { "BRANCH SDK onInitFinished: error=${error.message}" }
        }
    }

    /**
     * Assigning an activity pushes the current locale at once; onConfigurationChanged keeps it
     * updated afterwards.
     */
    internal var eloActivity: DefaultEloActivity? = null
        set(value){
            field = value
            value?.configuration?.apply {
                this.value = ActivityConfiguration(resources.configuration.locale)
            }
        }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaced first so getIntent() returns this intent; the Branch reInit below and later
        // onStart calls read it from there.
        setIntent(intent)
        logger.debug { "onNewIntent: $intent" }
        intent.data?.let { deepLinkHandler.handleDeeplink(it) }
        // The flag is put on the intent that setIntent just made current, so the Branch reInit
        // below reads it from the activity's intent and starts a new session for this link.
        intent.putExtra("branch_force_new_session", true)
        Branch.sessionBuilder(this).withCallback(branchListener).reInit()
    }

    /**
     * A URI that the deep link handler accepts is never passed to the system, so no activity
     * starts for it. Intents without data, like the one from restart(), always go through.
     */
    override fun startActivity(intent: Intent, options: Bundle?) {
        // Let the deep link handler consume the URI before starting another activity
        intent.data?.let { uri ->
            if(deepLinkHandler.handleDeeplink(uri)){
                return
            }
        }
        super.startActivity(intent, options)
    }


    private lateinit var currentTheme: String

    /**
     * This method is called when the activity is starting.
     * It initializes the activity, sets up dependency injection, and configures the application window and theme.
     *
     * @param savedInstanceState A Bundle containing the activity's saved state (if any).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resources.displayMetrics.run {
            logger.debug { "onCreate: screenSize is ${widthPixels}x$heightPixels; density is $densityDpi" }
        }


        /**
         * Set the current theme based on the settings.
         */
        currentTheme = settings.theme

        // Must run before setContent so the chosen style is in place before any UI is built.
        val isDarkTheme = setAppTheme(currentTheme)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        window.apply {
            setBackgroundDrawable(null)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            WindowCompat.setDecorFitsSystemWindows(window, false)
            // * Ensure status bar and navigation bar are fully transparent and system bar icon colors are set
            WindowInsetsControllerCompat(window, window.decorView).apply {
                if (isDarkTheme) {
                    // Dark theme: light icons on transparent bars
                    isAppearanceLightStatusBars = false
                    isAppearanceLightNavigationBars = false
                } else {
                    // Light theme: dark icons on transparent bars
                    isAppearanceLightStatusBars = true
                    isAppearanceLightNavigationBars = true
                }
            }
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
        }

        /**
         * Remote debugging of WebView contents is disabled.
         */
        WebView.setWebContentsDebuggingEnabled(false)

        applicationWindow.activity = this


        // API 33+ delivers back through OnBackInvokedDispatcher and sends it down the same path as
        // onBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                handleBackPressed()
            }
        }

        setContent {
            Normal()
        }
        coroutineScope.launch {
            val asuc : AwaitScreenUseCase = get<AwaitScreenUseCase>()
            // The consent update starts only after this call returns.
            asuc.invoke{ true }
            val useCase : UpdateUserConsentInformation = get<UpdateUserConsentInformation>()
            useCase.invoke()
        }
    }

    override fun onStart() {
        super.onStart()
        logger.debug { "onStart" }

        // Branch init
        Branch.sessionBuilder(this).apply {
                withCallback(branchListener)
                // Passes the data of the intent that started this activity; a null URI is passed
                // through as it is.
                intent?.let { withData(it.data) }
            }.init()
        
    }

    override fun onResume() {
        logger.debug("onResume")
        super.onResume()

        /**
         * If the theme has changed, recreate the activity to apply the new theme.
         * This is necessary to ensure that the UI matches the selected theme.
         */
        val freshTheme= settings.theme
        // onCreate reads settings.theme again after recreate(), so a change made elsewhere takes
        // effect on the next resume.
        if (currentTheme !=  freshTheme) {
            recreate()
        }

        // Every notification posted by the app is cleared each time this activity resumes.
        getSystemService(NotificationManager::class.java)?.cancelAll()
    }


    override fun onDestroy() {
        super.onDestroy()
        logger.debug { "onDestroy" }
        // After recreate() the new instance may have registered itself before this onDestroy runs,
        // so only clear the reference if it still points here.
        if (applicationWindow.activity == this) {
            applicationWindow.activity = null
        }
        kotlin.runCatching {
            coroutineScope.cancel()
        }.onFailure {
            logger.error(it) { "unable to cancel coroutineScope" }
        }
    }

    /**
     * Handles damned back press.
     */
    @Deprecated("")
    override fun onBackPressed() {
        handleBackPressed()
    }

    private fun handleBackPressed() {
        // Registered back callbacks take precedence; the navigator handles back only when none is
        // enabled. onBackPressed covers versions below API 33.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            onBackPressedDispatcher.onBackPressed()
        } else {
            navigator.handleBack()
        }
    }



    @Deprecated("")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        eloActivity?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        logger.debug { "onActivityResult: requestCode=$requestCode, resultCode=$resultCode, intent=$intent" }
        super.onActivityResult(requestCode, resultCode, intent)
        eloActivity?.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Returns true for Dark and Elo1. For any other value, including null, it follows system night
     * mode. For example, with a null theme and UI_MODE_NIGHT_YES it applies Dark and returns true.
     */
    private fun setAppTheme(theme: String?): Boolean {
        var isDarkTheme = false
        logger.debug { "setAppTheme: $theme" }

        when (theme) {
            EloThemes.Light.name -> {
                EloTheme.setTheme(EloThemes.Light.name)
                setTheme(com.obledex.app.ui.foundation.R.style.AppTheme_Light)


            }

            EloThemes.Dark.name ->{
                EloTheme.setTheme(EloThemes.Dark.name)
                setTheme(com.obledex.app.ui.foundation.R.style.AppTheme_Dark)
                isDarkTheme = true
            }

            EloThemes.Elo1.name ->{
                EloTheme.setTheme(EloThemes.Elo1.name)
                setTheme(com.obledex.app.ui.foundation.R.style.AppTheme_Elo1)
                isDarkTheme = true
            }

            else -> {
                // Check if the system's dark mode is active and set the theme accordingly
                if ((resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
                    EloTheme.setTheme(EloThemes.Dark.name)
                    setTheme(com.obledex.app.ui.foundation.R.style.AppTheme_Dark) // Dark mode overlays
                    isDarkTheme = true

                } else {
                    EloTheme.setTheme(EloThemes.Light.name)
                    setTheme(com.obledex.app.ui.foundation.R.style.AppTheme_Light) // Light mode overlays
                }

            }
        }
        return isDarkTheme
    }

    override fun createConfigurationContext(overrideConfiguration: android.content.res.Configuration): Context {
        logger.debug { "createConfigurationContext" }
        // Call super method to preserve default behavior
        val updatedContext = super.createConfigurationContext(overrideConfiguration)
        return updatedContext
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        logger.debug { "onConfigurationChanged" }
        // disable font scaling for accessibility
        if (newConfig.fontScale != 1.0f) {
            newConfig.fontScale = 1.0f
        }


        super.onConfigurationChanged(newConfig)
        eloActivity?.configuration?.run {
            this.value = ActivityConfiguration(newConfig.locale)
        }
    }


    override fun attachBaseContext(newBase: Context?) {
        logger.debug { "attachBaseContext: $newBase" }
        if (newBase == null) {
            super.attachBaseContext(null)
        } else {
            // disable font scaling for accessibility
            if (newBase.resources.configuration.fontScale == 1.0f) {
                super.attachBaseContext(newBase)
                return
            } else {
                val overrideConfig =
                    android.content.res.Configuration(newBase.resources.configuration)
                overrideConfig.fontScale = 1.0f
                super.attachBaseContext(newBase.createConfigurationContext(overrideConfig))
            }
        }
    }


    /**
     * Restarts the activity by stopping the current instance and starting a new one
     * in a fresh task.
     */
    fun restart() {
        val intent =
            Intent(applicationContext, MainActivity::class.java).apply {
                // CLEAR_TASK needs NEW_TASK, and together they remove the existing task before the
                // new instance starts.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        finish()
        startActivity(intent)
    }

    private val pickVisualMediaResult = AtomicReference<Maybe<Uri>?>(null)

    private val pickVisualMedia =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            logger.info("onPickVisualMedia ${uri}")
            // getAndSet(null) delivers each Maybe at most once. If pickVisualMedia is called again
            // before a result arrives, only the latest Maybe gets it. A null uri, when nothing was
            // picked, completes it empty.
            pickVisualMediaResult.getAndSet(null)?.run {
                if (uri != null) {
                    onSuccess(uri)
                } else {
                    onComplete()
                }
            }
        }

    fun pickVisualMedia(request: PickVisualMediaRequest, result: Maybe<Uri>) {
        // Stored before launch so the result callback finds it.
        pickVisualMediaResult.set(result)
        pickVisualMedia.launch(request)
    }

    /**
     * Handles a new intent.
     * It sets the new intent as the current intent for the activity
     * and processes it like a newly delivered intent.
     *
     * @param intent The new intent to be handled.
     */
    fun handleIntent(intent: Intent) {
        setIntent(intent)
        // onNewIntent sets the intent again, handles its deep link and reinitialises the Branch
        // session.
        onNewIntent(intent)
    }
}

/**
 * The app's content: the screen hosts of MainLayout inside the theme.
 */
@Composable
private fun Normal() {
    EloTheme {
        MainLayout(Modifier.fillMaxSize().background(EloTheme.colors.baseColor))
    }
}
