/*
 * Wires the custom-card feature into Koin: create declares one shared CustomCardManager and a
 * named factory that builds CustomCardViewModel instances as CardModel, start resolves that
 * manager and registers seven campaigns under string keys, and viewControllerFactory maps five
 * screen names to Compose-backed view controllers. start resolves the manager from the Koin
 * instance it receives, so the module from create must already be loaded into that instance before
 * start runs. The campaigns and the view model are built from dependencies declared elsewhere in
 * the container, and resolution fails if any of them is missing.
 */
package com.obledex.app.customcard

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.customcard.CustomCardManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.customcard.domain.campaigns.AppRatingCampaign
import com.obledex.app.customcard.domain.campaigns.GameOfTheWeekCampaign
import com.obledex.app.customcard.domain.campaigns.NewGameCampaign
import com.obledex.app.customcard.domain.campaigns.ProfilePictureCampaign
import com.obledex.app.customcard.domain.campaigns.SetEmailAddressCampaign
import com.obledex.app.customcard.domain.campaigns.TournamentCampaign
import com.obledex.app.customcard.domain.repository.DefaultCustomCardManager
import com.obledex.app.customcard.ui.patchnotes.PatchNotesCampaign
import com.obledex.app.customcard.ui.sdkbrigebased.CustomCardViewModel
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object CustomCardModule : EloUiModule {

    /**
     * The override adds no adapters or types of its own and passes every argument unchanged to the
     * interface default, so the module contributes nothing extra to the Moshi setup.
     */
    override fun initMoshi(
        moshiBuilder: Moshi.Builder,
        jsonAdapters: Map<String, Class<*>>,
        jsonTypes: Map<String, Class<*>>
    ) {
        super.initMoshi(moshiBuilder, jsonAdapters, jsonTypes)
    }

    /**
     * Creates a new Koin module each time it is called, with this feature's definitions built from
     * container lookups; the build config argument is not read in this body.
     */
    override fun create(buildConfig: EloBuildConfig): Module = module {

        // Declared as single, so every lookup of CustomCardManager in one container gets the same
        // instance; the campaigns added in start therefore live in the manager that the rest of
        // the app resolves.
        single<CustomCardManager> {
            DefaultCustomCardManager(
                get<ApplicationScope>(),
                get<Context>(),
                get<CardStack>(),
                get<DataDao>()
            )
        }

        // Declared as a factory under a named qualifier, so each lookup builds a new view model
        // and callers must ask for it by that name with the CardModel type. actorUserId,
        // matchContext, files and onConsumed come from the parameters the caller passes with the
        // lookup; the other three are taken from the container.
        factory<CardModel>(named("CustomCardViewModel")) { params ->
            CustomCardViewModel(
                actorUserId = params.get(),
                matchContext = params.get(),
                deepLinkHandler = get(),
                eloActivity = get(),
                cardStack = get(),
                files = params.get(),
                onConsumed = params.get()
            )
        }
    }

    /**
     * Runs as a suspend function against an already started Koin instance, and registers the
     * campaigns only after the manager can be resolved from it.
     */
    override suspend fun start(koin: Koin) {

        // Resolving here makes Koin create the single manager if nothing has requested it yet.
        val customCardManager = koin.get<CustomCardManager>()
        // Each campaign is registered under a fixed string key; every koin.get() inside the
        // constructor call resolves by the type of that named parameter.
        customCardManager.addCampaign(
            "app-rating",
            AppRatingCampaign(
                applicationScope = koin.get(),
                okHttpClient = koin.get(),
                settings = koin.get(),
                context = koin.get(),
                jsonUtils = koin.get(),
                dataDao = koin.get(),
                actorManager = koin.get(),
                matchManager = koin.get(),
                scoringManager = koin.get(),
                deepLinkHandler = koin.get(),
                eloActivity = koin.get(),
                cardStack = koin.get()
            )
        )
        customCardManager.addCampaign(
            "profile-picture",
            ProfilePictureCampaign(
                applicationScope = koin.get(),
                okHttpClient = koin.get(),
                context = koin.get(),
                jsonUtils = koin.get(),
                dataDao = koin.get(),
                actorManager = koin.get(),
                matchManager = koin.get(),
                scoringManager = koin.get(),
                deepLinkHandler = koin.get(),
                eloActivity = koin.get(),
                cardStack = koin.get()
            )
        )
        // Unlike the other arguments, the mail repository is resolved with an explicit type
        // argument.
        customCardManager.addCampaign(
            "set-email-address",
            SetEmailAddressCampaign(
                applicationScope = koin.get(),
                okHttpClient = koin.get(),
                settings = koin.get(),
                context = koin.get(),
                jsonUtils = koin.get(),
                dataDao = koin.get(),
                actorManager = koin.get(),
                scoringManager = koin.get(),
                mailAddressRepository = koin.get<MailAddressRepository>(),
                deepLinkHandler = koin.get(),
                eloActivity = koin.get(),
                cardStack = koin.get()
            )
        )

        // This campaign takes a coroutine scope and a data store rather than the application scope
        // and DataDao used by the first three.
        customCardManager.addCampaign(
            "patchnotes",
            PatchNotesCampaign(
                coroutineScope = koin.get(),
                context = koin.get(),
                jsonUtils = koin.get(),
                actorManager = koin.get(),
                eloConfig = koin.get(),
                dataStore = koin.get()
            )
        )

        customCardManager.addCampaign(
            "game-of-the-week",
            GameOfTheWeekCampaign(
                actorManager = koin.get(),
                challengeManager = koin.get(),
                gamePackageManager = koin.get(),
                applicationScope = koin.get(),
                cardStack = koin.get(),
                settings = koin.get(),
                navigator = koin.get()
            )
        )

        customCardManager.addCampaign(
            "new-game",
            NewGameCampaign(
                gamePackageManager = koin.get(),
                applicationScope = koin.get(),
                navigator = koin.get(),
                cardStack = koin.get(),
                preferencesDataStore = koin.get(),
                actorManager = koin.get(),
                getActivePuzzle = koin.get()
            )
        )

        // The last registration resolves the most distinct services, including a tournaments lock
        // flag, a tournament loader and group and user managers.
        customCardManager.addCampaign(
            "tournaments",
            TournamentCampaign(
                coroutineScope = koin.get(),
                applicationLifecycle = koin.get(),
                actorManager = koin.get(),
                scoringManager = koin.get(),
                dataStore = koin.get(),
                repository = koin.get(),
                tournamentsLocked = koin.get(),
                loadTournament = koin.get(),
                groupManager = koin.get(),
                userManager = koin.get(),
                cardStack = koin.get(),
                navigator = koin.get()
            )
        )

    }

    /**
     * The map is built once when the object is initialized; each entry is a function that creates
     * a new controller on every call, wrapping a fixed composable content with the given context
     * and lifecycle owner.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> = mapOf(
        ScreenName.PatchNotesCustomCard to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner, content = ComposableSingletons.CustomCardModuleKt.`lambda$397221822`)
        },
        ScreenName.CustomCard to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner, content = ComposableSingletons.CustomCardModuleKt.`lambda$124785535`)
        },
        ScreenName.GameOfTheWeekCustomCard to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner, content = ComposableSingletons.CustomCardModuleKt.`lambda$-147650752`)
        },
        ScreenName.NewGameCustomCard to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner, content = ComposableSingletons.CustomCardModuleKt.`lambda$-420087039`)
        },
        ScreenName.TournamentCustomCard to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner, content = ComposableSingletons.CustomCardModuleKt.`lambda$-692523326`)
        },
    )
}
