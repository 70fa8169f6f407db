/*
 * Keeps one ready-made, argument-free composable lambda for each settings screen, stored as fields
 * in a nested object. Callers reuse these same instances wherever that screen's content is needed.
 * Each lambda only calls its screen composable with no arguments, so any data a screen needs has
 * to come from inside that composable.
 */
package com.obledex.app.feature.settings

import androidx.compose.runtime.Composable
import com.obledex.app.feature.settings.ui.accountedit.ui.AccountEdit
import com.obledex.app.feature.settings.ui.actorsettings.ui.ActorSettings
import com.obledex.app.feature.settings.ui.addlanguage.ui.AddLanguage
import com.obledex.app.feature.settings.ui.blockedusers.ui.BlockedUsers
import com.obledex.app.feature.settings.ui.emailaddressverified.EmailAddressVerified
import com.obledex.app.feature.settings.ui.languages.ui.ActorLanguages
import com.obledex.app.feature.settings.ui.welcomeback.ui.WelcomeBack

object ComposableSingletons {

    // Shared composable content for the settings module's screens
    object SettingsModuleKt {
        /**
         * Created once when SettingsModuleKt is first used, so every reference returns this same
         * lambda instance.
         */
        internal val actorSettingsLambda: @Composable () -> Unit = {
            ActorSettings()
        }

        internal val accountEditLambda: @Composable () -> Unit = {
            AccountEdit()
        }

        internal val blockedUsersLambda: @Composable () -> Unit = {
            BlockedUsers()
        }

        internal val actorLanguagesLambda: @Composable () -> Unit = {
            ActorLanguages()
        }

        /**
         * Shows the same ActorLanguages screen as actorLanguagesLambda but is a separate lambda
         * object, so the two are not equal as references.
         */
        internal val actorLanguagesLambda2: @Composable () -> Unit = {
            ActorLanguages()
        }

        internal val addLanguageLambda: @Composable () -> Unit = {
            AddLanguage()
        }

        internal val welcomeBackLambda: @Composable () -> Unit = {
            WelcomeBack()
        }

        internal val emailAddressVerifiedLambda: @Composable () -> Unit = {
            EmailAddressVerified()
        }
    }
}
