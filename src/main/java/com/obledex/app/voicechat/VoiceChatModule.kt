/*
 * Plugs the voice chat feature into the app's Koin dependency graph, its screen registry and its
 * JSON setup. create registers one shared repository and a use-case object that forwards to it. It
 * also registers view model factories for the two voice chat screens, which pull that repository
 * and those use cases back out of the same graph. viewControllerFactory maps each screen name to a
 * Compose-backed controller. initMoshi registers the remote API's JSON types plus adapters for two
 * sealed voice chat types.
 */
package com.obledex.app.voicechat

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloModule
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.obledex.app.voicechat.data.repository.AgoraVoiceChatRepository
import com.obledex.app.voicechat.data.repository.RemoteVoiceChatApi
import com.obledex.app.voicechat.data.repository.SessionVoiceChatDataSource
import com.obledex.app.voicechat.domain.model.ActiveVoiceChat
import com.obledex.app.voicechat.domain.model.VoiceChat
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository
import com.obledex.app.voicechat.domain.usecase.ObserveVoiceChat
import com.obledex.app.voicechat.domain.usecase.VoiceChatUseCases
import com.obledex.app.voicechat.ui.startvoicechat.StartVoiceChatViewModel
import com.obledex.app.voicechat.ui.voicechatsettings.VoiceChatSettingsViewModel
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import org.koin.dsl.module

object VoiceChatModule : EloModule, EloUiModule {

    override fun create(buildConfig: EloBuildConfig) = module {
        // Registered as a single, so every consumer gets the same repository for the life of the
        // container. The session data source is built inline, so the repository owns it and it
        // cannot be resolved from the graph on its own.
        single<VoiceChatRepository> {
            AgoraVoiceChatRepository(
                eloActivity = get(),
                actorManager = get(),
                sessionVoiceChats = SessionVoiceChatDataSource(
                    sessionManager = get(),
                    actorManager = get(),
                    applicationScope = get()
                )
            )
        }

        single<VoiceChatUseCases> {
            object : VoiceChatUseCases {
                /**
                 * Resolved once, when this use-case object is first created, so all four members
                 * below work against the same singleton repository.
                 */
                val repository = get<VoiceChatRepository>()
                override val observeVoiceChat = ObserveVoiceChat(repository)
                /**
                 * Passes both ids straight through to the repository, in the same order.
                 */
                override val leaveVoiceChat:
                        suspend (packageId: String, voiceChatId: String) -> Unit =
                    { packageId, voiceChatId -> repository.leaveVoiceChat(packageId, voiceChatId) }
                /**
                 * Hands back the repository's flow unchanged, so null emissions reach collectors,
                 * unlike observeVoiceChats below.
                 */
                override val observeActiveVoiceChat: suspend () -> Flow<ActiveVoiceChat?> =
                    { repository.activeVoiceChat }
                /**
                 * filterNotNull drops null emissions, so collectors first see a value once the
                 * repository holds a map.
                 */
                override val observeVoiceChats: suspend () -> Flow<Map<String, VoiceChat>> =
                    { repository.voiceChats.filterNotNull() }
            }
        }

        // A new view model on every request. The NavigationDestination is taken from the parameters
        // by its type (NavigationViewModel passes the saved state, possibly null, before it).
        factory { params ->
            val navigationDestination = params.get<NavigationDestination>()
            StartVoiceChatViewModel(
                destination = navigationDestination,
                navigator = get(),
                userManager = get(),
                actorManager = get(),
                matchManager = get(),
                matchOfferManager = get(),
                dialogManager = get(),
                repository = get(),
                eloActivity = get()
            )
        }
        // Same parameter rule as the factory above. The settings screen also takes the shared use
        // cases and the game package and card managers.
        factory { params ->
            val navigationDestination = params.get<NavigationDestination>()
            VoiceChatSettingsViewModel(
                destination = navigationDestination,
                repository = get(),
                useCases = get(),
                actorManager = get(),
                userManager = get(),
                dialogManager = get(),
                matchManager = get(),
                gamePackageManager = get(),
                gameCardManager = get(),
                navigator = get()
            )
        }
    }

    /**
     * Each entry builds a new controller whenever it is invoked, bound to the caller's context and
     * lifecycle owner. Screen names not listed here are not handled by this module.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> = mapOf(
        ScreenName.StartVoiceChat to { context, lifecycleOwner ->
            composeViewController(
                context = context,
                lifecycleOwner = lifecycleOwner,
                content = ComposableSingletons_VoiceChatModuleKt.`lambda_1692420375`
            )
        },
        ScreenName.VoiceChatSettings to { context, lifecycleOwner ->
            composeViewController(
                context = context,
                lifecycleOwner = lifecycleOwner,
                content = ComposableSingletons_VoiceChatModuleKt.`lambda_1984806200`
            )
        },
    )

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        // Passes the builder and both maps on unchanged, so the API's command and event types are
        // added to the same builder and maps.
        RemoteVoiceChatApi.initMoshi(
            builder = builder,
            commandDataMap = commandDataMap,
            eventDataMap = eventDataMap
        )

        // unknownFactory wraps its argument in VoiceChat.Context.Unknown, giving the adapter a
        // case to build for values that match no known Context.
        builder.add(
            VoiceChat.Context::class.java,
            SealedEnumClassAdapter(
                kClass = VoiceChat.Context::class,
                unknownFactory = { VoiceChat.Context.Unknown(it) }
            )
        )
        // Same setup for UserState, with UserState.Unknown as its fallback case.
        builder.add(
            VoiceChat.UserState::class.java,
            SealedEnumClassAdapter(
                kClass = VoiceChat.UserState::class,
                unknownFactory = { VoiceChat.UserState.Unknown(it) }
            )
        )
    }

}
