/*
 * Registers the chat feature with Koin: remote and local data sources, a chat manager, an
 * ObjectBox store, mappers, use cases, two view models and a chat bloc. Shared services are
 * singletons, while view models and the bloc are factories, so each injection gets a new instance.
 * It also passes Moshi setup on to RemoteChatApi and maps two screen names to Compose-based view
 * controllers.
 */
package com.obledex.app.chat

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.chat.bloc.ChatBloc
import com.obledex.app.chat.data.DefaultChatManager
import com.obledex.app.chat.data.LocalChatDataSource
import com.obledex.app.chat.data.RemoteChatDataSource
import com.obledex.app.chat.data.local.MyObjectBox
import com.obledex.app.chat.data.local.ObjectBoxChatDataSource
import com.obledex.app.chat.data.remote.DefaultRemoteChatDataSource
import com.obledex.app.chat.data.remote.RemoteChatApi
import com.obledex.app.chat.domain.mappers.ChatMessageMapper
import com.obledex.app.chat.domain.mappers.ChatMessagePayloadMapper
import com.obledex.app.chat.domain.usecases.CreateWelcomeMessage
import com.obledex.app.chat.domain.usecases.DefaultSendMessageUseCase
import com.obledex.app.chat.domain.usecases.GroupChatMatchOffersFlow
import com.obledex.app.chat.domain.usecases.HandleUrlClickUseCase
import com.obledex.app.chat.domain.usecases.ObserveClientBroadcastsUseCase
import com.obledex.app.chat.domain.usecases.PollChatUseCase
import com.obledex.app.chat.domain.usecases.SendClientBroadcastUseCase
import com.obledex.app.chat.domain.usecases.ShowChatMatchOfferUseCase
import com.obledex.app.chat.domain.usecases.UnreadMessagesUseCase
import com.obledex.app.chat.emojis.ui.SelectEmoji
import com.obledex.app.chat.emojis.viewmodel.SelectEmojiViewModel
import com.obledex.app.chat.reactions.ui.MessageReactions
import com.obledex.app.chat.reactions.viewmodel.MessageReactionsViewModel
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.SendMessageUseCase
import com.squareup.moshi.Moshi
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

public object ChatModule : EloUiModule {
    
    /**
     * Koin resolves each get() by type when a definition is first requested, so declaration order
     * does not matter here: the local data source at the top uses the store declared below it.
     */
    override fun create(buildConfig: EloBuildConfig): Module = module {
        
        // Data sources
        single<RemoteChatDataSource> { DefaultRemoteChatDataSource(get()) }
        
        single<LocalChatDataSource> { 
            // The qualifier string must match the store definition's named("chatBoxStore"); if it
            // does not, resolution fails at first use.
            ObjectBoxChatDataSource(get(named("chatBoxStore")))
        }
        
        // Chat manager
        single<ChatManager> { 
            // Each of the nine get() calls is resolved from the type of a DefaultChatManager
            // constructor parameter, so a change to that constructor means changing this argument
            // list too.
            DefaultChatManager(get(), get(), get(), get(), get(), get(), get(), get(), get())
        }
        
        // ObjectBox store
        single(named("chatBoxStore")) {
            // Because this is a single, one ObjectBox store named "chat" is built and shared.
            // Building it needs a Context definition in the Koin graph.
            MyObjectBox.builder()
                .name("chat")
                .androidContext(get<Context>())
                .build()
        }

        // The mappers are singletons, so every use case and view model that injects them shares
        // the same instance.
        single { ChatMessageMapper(get(), get(), get(), get(), get(), get()) }
        single { ChatMessagePayloadMapper(get()) }

        // Use cases are singletons too, so any state one of them holds is shared by all its
        // consumers.
        single { GroupChatMatchOffersFlow(get(), get(), get(), get()) }
        single { ShowChatMatchOfferUseCase(get(), get(), get(), get(), get()) }
        single { PollChatUseCase(get()) }
        single { ObserveClientBroadcastsUseCase(get()) }
        single { SendClientBroadcastUseCase(get()) }
        single { HandleUrlClickUseCase(get(), get()) }
        single { CreateWelcomeMessage(get(), get(), get(), get()) }
        single { UnreadMessagesUseCase(get(), get()) }
        // This is bound to the SendMessageUseCase interface, so consumers must request that type,
        // not the implementation.
        single<SendMessageUseCase> { DefaultSendMessageUseCase(get(), get(), get()) }

        // The navigation destination is passed in as a definition parameter
        factory { params ->
            SelectEmojiViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
                get(),
                get()
            )
        }
        // As with the emoji view model, the caller must supply a NavigationDestination through
        // definition parameters, or params.get fails.
        factory { params ->
            MessageReactionsViewModel(
                params.get<NavigationDestination>(),
                get(),
                get(),
                get()
            )
        }
        factory {
            // This factory takes no definition parameters and builds a new ChatBloc from thirteen
            // type-resolved dependencies on each request.
            ChatBloc(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
    }
    
    /**
     * Hands Moshi adapter registration, with the command and event data maps, to RemoteChatApi.
     */
    override fun initMoshi(builder: Moshi.Builder, commandDataMap: Map<String, Class<*>>, eventDataMap: Map<String, Class<*>>) {
        RemoteChatApi.initMoshi(builder, commandDataMap, eventDataMap)
    }

    /**
     * Each entry is a lambda that runs only when its screen is opened and wraps a composable in a
     * ViewController for that context and lifecycle owner.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> =
        mapOf(
            ScreenName.SelectEmoji to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner, content = {
                    SelectEmoji()
                })
            },
            ScreenName.MessageReactions to { context, lifecycleOwner ->
                composeViewController(context, lifecycleOwner, content = {
                    MessageReactions()
                })
            }
        )
}
