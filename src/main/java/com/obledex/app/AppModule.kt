/*
 * Builds the app's Koin dependency module and a table that maps screen names to view-controller
 * builders. The create function registers the image upload, actor, consent and credentials
 * services, and each one gets its constructor arguments from the same Koin graph. The
 * view-controller table wraps Compose content in a ViewController for a given context and
 * lifecycle owner. The ComposeTest screen in that table depends on the ComposeTestViewModel
 * registered in create.
 */
package com.obledex.app

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.ImageUpload
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.managers.CredentialsManager
import com.obledex.app.core.domain.repositories.UserConsentInformationRepository
import com.obledex.app.core.domain.usecases.UpdateUserConsentInformation
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.domain.data.DefaultUserConsentInformationRepository
import com.obledex.app.domain.data.GoogleCredentialsManager
import com.obledex.app.domain.usecases.DefaultUpdateUserConsentInformation
import com.obledex.app.screens.compose.ComposeTest
import com.obledex.app.screens.compose.ComposeTestViewModel
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.dsl.module

object AppModule : EloUiModule {
    /**
     * Each call returns a new Module. Koin builds a single entry once per container, on first
     * request, so the order of the entries here does not matter. Every get must have a binding in
     * the loaded modules, or resolution fails when the entry is first requested.
     */
    override fun create(buildConfig: EloBuildConfig): Module {
        return module {
            // This is bound under its concrete type, so callers request ImageUpload itself.
            single<ImageUpload> {
                ImageUpload(
                    get<Context>(),
                    get<Settings>(),
                    get<DialogManager>(),
                    get<EloNavigation>(),
                    get<SessionManager>(),
                    get<EloActivity>(),
                    get<EloBuildConfig>(),
                    get<OkHttpClient>(),
                    get<EloUrls>(),
                    get<JsonUtils>(),
                )
            }
            // Callers must ask for the ActorManager interface, because DefaultActorManager is not
            // registered under its own type.
            single<ActorManager> {
                DefaultActorManager(
                    get<Settings>(),
                    get<SessionManager>(),
                    get<UserManager>(),
                    get<ApplicationScope>(),
                    get<AwaitScreenUseCase>(),
                    get<EloNavigation>(),
                    get<EloActivity>(),
                    get<Context>(),
                )
            }

            // As a single, this one repository instance is shared by the consent use case below
            // and by any other consumer.
            single<UserConsentInformationRepository> {
                DefaultUserConsentInformationRepository()
            }
            single<UpdateUserConsentInformation> {
                // The repository argument resolves to the single registered just above.
                DefaultUpdateUserConsentInformation(
                    get<EloActivity>(),
                    get<UserConsentInformationRepository>(),
                    get<DialogManager>(),
                )
            }
            // As a factory, each Koin resolution creates a new ComposeTestViewModel.
            factory { ComposeTestViewModel() }
            single<CredentialsManager> {
                // This satisfies CredentialsManager with the Google-backed implementation, which
                // needs both the context and the activity.
                GoogleCredentialsManager(
                    get<Context>(),
                    get<EloActivity>(),
                )
            }
        }
    }

    /**
     * Because this is a get() property, every access builds a new map and new lambdas.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> get() {
        return mapOf(
            ScreenName.CardStackCompose to { context, lifecycleOwner ->
                composeViewController(context = context, lifecycleOwner = lifecycleOwner) {
                }
            },

            ScreenName.ComposeTest to { context, lifecycleOwner ->
                composeViewController(context = context, lifecycleOwner = lifecycleOwner) {
                    // The screen is given only the view model's bloc, and the EloLogger is created
                    // whenever this content composes.
                    ComposeTest(viewModel<ComposeTestViewModel>().bloc, logger = EloLogger())
                }
            },
        )
    }
}
