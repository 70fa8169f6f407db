/*
 * Holds one parameterless composable lambda per settings screen. Each is created once, when the
 * object is first used, and the same instance is returned on every read.
 */
package com.obledex.app.feature.settings

import androidx.compose.runtime.Composable
import com.obledex.app.feature.settings.screens.actorsettings.ui.ActorSettings
import com.obledex.app.feature.settings.screens.accountedit.ui.AccountEdit
import com.obledex.app.feature.settings.screens.blockedusers.ui.BlockedUsers
import com.obledex.app.feature.settings.screens.languages.ui.ActorLanguages
import com.obledex.app.feature.settings.ui.addlanguage.ui.AddLanguage
import com.obledex.app.feature.settings.screens.welcomeback.ui.WelcomeBack
import com.obledex.app.feature.settings.screens.emailaddressverified.EmailAddressVerified

/**
 * Shared composable lambdas for the screens of the settings module.
 */
object ComposableSingletonsSettingsModuleKt {
    @kotlin.jvm.JvmField
    internal val lambda1: @Composable () -> Unit = {
        ActorSettings()
    }

    @kotlin.jvm.JvmField
    internal val lambda2: @Composable () -> Unit = {
        AccountEdit()
    }

    @kotlin.jvm.JvmField
    internal val lambda3: @Composable () -> Unit = {
        BlockedUsers()
    }

    @kotlin.jvm.JvmField
    internal val lambda4: @Composable () -> Unit = {
        ActorLanguages()
    }

    /**
     * Renders the same ActorLanguages screen as lambda4, but as a separate lambda instance.
     */
    @kotlin.jvm.JvmField
    internal val lambda5: @Composable () -> Unit = {
        ActorLanguages()
    }

    @kotlin.jvm.JvmField
    internal val lambda6: @Composable () -> Unit = {
        AddLanguage()
    }

    @kotlin.jvm.JvmField
    internal val lambda7: @Composable () -> Unit = {
        WelcomeBack()
    }

    /**
     * Like the others, this only calls the screen with no arguments.
     */
    @kotlin.jvm.JvmField
    internal val lambda8: @Composable () -> Unit = {
        EmailAddressVerified()
    }
}
