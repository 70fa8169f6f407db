/*
 * Registers the game feature with the app. It maps four screen names to Compose-backed view
 * controllers and builds the Koin module that wires the match, offer, card and dictionary
 * managers, the use cases and the per-screen view models. It also teaches a Moshi builder to read
 * and write SDK bridge messages and match-offer selectors. Definitions resolve one another through
 * Koin, so every view model that asks for a manager or use case gets the same shared instance,
 * while each view model is created fresh with caller-supplied parameters. GameSettings is derived
 * once from the device's screen width and memory class and then reused.
 */
package com.obledex.app.game

import android.app.ActivityManager
import android.content.Context
import android.util.DisplayMetrics
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.GameManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.MatchOfferSelectorType
import com.obledex.app.core.business.game.MatchOffersByGroupIdSelector
import com.obledex.app.core.business.game.MatchOffersByMatchOfferIdSelector
import com.obledex.app.core.business.game.MatchOffersForActorSelector
import com.obledex.app.core.business.game.MatchOffersSelector
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.game.sdkbridge.SdkMessageLogHandler
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.game.chatcard.bloc.ChatCardBloc
import com.obledex.app.game.chatcard.ui.ChatCard
import com.obledex.app.game.dictionary.DefaultDictionaryRequestProcessor
import com.obledex.app.game.dictionary.DictionaryRequestProcessor
import com.obledex.app.game.domain.DefaultSdkMessageLogHandler
import com.obledex.app.game.domain.DefaultTopCardMatchManager
import com.obledex.app.game.domain.mappers.GameCardPlayerMapper
import com.obledex.app.game.domain.usecases.AcceptMatchCostUseCase
import com.obledex.app.game.domain.usecases.AcceptMatchOfferCostUseCase
import com.obledex.app.game.domain.usecases.AcceptMatchOfferUseCase
import com.obledex.app.game.domain.usecases.AcceptMatchUseCase
import com.obledex.app.game.domain.usecases.CheckAutoRevengeUseCase
import com.obledex.app.game.domain.usecases.CreatePlayerResultsUseCase
import com.obledex.app.game.domain.usecases.CreateRevengePlayersUseCase
import com.obledex.app.game.domain.usecases.DefaultMatchStartableUseCase
import com.obledex.app.game.domain.usecases.PlayRevengeUseCase
import com.obledex.app.game.domain.usecases.PlayerStatementUseCase
import com.obledex.app.game.domain.usecases.RevengeStartableUseCase
import com.obledex.app.game.domain.usecases.RewardMatchUseCase
import com.obledex.app.game.domain.usecases.ShowMatchOfferUseCase
import com.obledex.app.game.gamecardv2.ui.GameCard
import com.obledex.app.game.gamecardv2.viewmodel.AddPlayerViewModel
import com.obledex.app.game.gamecardv2.viewmodel.ErrorViewModel
import com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel
import com.obledex.app.game.gamecardv2.viewmodel.HeaderViewModel
import com.obledex.app.game.gamecardv2.viewmodel.IntroductionViewModel
import com.obledex.app.game.gamecardv2.viewmodel.MatchOfferViewModel
import com.obledex.app.game.gamecardv2.viewmodel.PlayViewModel
import com.obledex.app.game.gamecardv2.viewmodel.PlayersViewModel
import com.obledex.app.game.gamecardv2.viewmodel.PoolMatchViewModel
import com.obledex.app.game.gamecardv2.viewmodel.ResultsViewModel
import com.obledex.app.game.impl.DefaultGameCardManager
import com.obledex.app.game.impl.DefaultMatchManager
import com.obledex.app.game.impl.MatchManagerGameManager
import com.obledex.app.game.impl.matchoffer.DefaultMatchOfferManager
import com.obledex.app.game.impl.matchoffer.MatchOfferBackendApi
import com.obledex.app.game.manualcard.ui.ManualCard
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewModel
import com.obledex.app.game.matchplayers.bloc.MatchPlayersViewModel
import com.obledex.app.game.matchplayers.ui.MatchPlayers
import com.obledex.app.game.playerconnection.PlayerConnectionsManager
import com.obledex.app.game.sdkbridge.AcknowledgeMessage
import com.obledex.app.game.sdkbridge.AcknowledgeResultMessage
import com.obledex.app.game.sdkbridge.BridgeReadyMessage
import com.obledex.app.game.sdkbridge.ButtonClickMessage
import com.obledex.app.game.sdkbridge.CustomCardDismissMessage
import com.obledex.app.game.sdkbridge.CustomCardOpenMessage
import com.obledex.app.game.sdkbridge.DictionaryRequestMessage
import com.obledex.app.game.sdkbridge.DictionaryResponseMessage
import com.obledex.app.game.sdkbridge.DisplayMessageMessage
import com.obledex.app.game.sdkbridge.FocusModeMessage
import com.obledex.app.game.sdkbridge.GameReadyMessage
import com.obledex.app.game.sdkbridge.HideScoreMessage
import com.obledex.app.game.sdkbridge.InitGameMessage
import com.obledex.app.game.sdkbridge.MessageLogMessage
import com.obledex.app.game.sdkbridge.MoveInMessage
import com.obledex.app.game.sdkbridge.MoveOutMessage
import com.obledex.app.game.sdkbridge.PauseMessage
import com.obledex.app.game.sdkbridge.RunMessage
import com.obledex.app.game.sdkbridge.SdkMessage
import com.obledex.app.game.sdkbridge.SelectPlayerMessage
import com.obledex.app.game.sdkbridge.SetButtonMessage
import com.obledex.app.game.sdkbridge.ShowManualSectionMessage
import com.obledex.app.game.sdkbridge.ShowScoreMessage
import com.obledex.app.game.sdkbridge.SoundCompleteMessage
import com.obledex.app.game.sdkbridge.SoundPlayMessage
import com.obledex.app.game.sdkbridge.SoundStopMessage
import com.obledex.app.game.sdkbridge.TakeScreenshotMessage
import com.obledex.app.game.sdkbridge.TriggerHapticFeedbackMessage
import com.obledex.app.game.sdkbridge.UnknownSdkMessage
import com.obledex.app.game.sdkbridge.UpdatePlayerNameMessage
import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Singleton that fills the four EloUiModule members: the screen factories, the Koin module, the
 * Moshi setup and a start hook.
 */
object GameModule : EloUiModule {
    /**
     * Used only inside the GameSettings definition, to record the inputs and the chosen package
     * size.
     */
    private val logger = EloLogger()

    /**
     * Each entry is a lambda, so every call to a screen's factory builds a new ViewController
     * wrapping that screen's composable. Screen names not in this map get no controller from this
     * module.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> = mapOf(
        ScreenName.MatchPlayers to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner) { MatchPlayers() }
        },
        ScreenName.GameCard to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner) { GameCard() }
        },
        ScreenName.ChatCard to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner) { ChatCard() }
        },
        ScreenName.ManualCard to { context, lifecycleOwner ->
            composeViewController(context, lifecycleOwner) { ManualCard() }
        },
    )

    /**
     * single entries hold one lazily created instance per Koin container, and factory entries
     * create a new instance on every request. Each bare get() is resolved by the type of the
     * constructor parameter it fills.
     */
    override fun create(buildConfig: EloBuildConfig) = module {
        // Binds the interface to its default implementation, so callers inject TopCardMatchManager
        // and never depend on DefaultTopCardMatchManager. The manager definitions below follow the
        // same pattern.
        single<TopCardMatchManager> { DefaultTopCardMatchManager(get()) }
        // createdAtStart makes Koin build this manager, and with it all its dependencies, when
        // Koin starts rather than on first request; it is the only eager definition here. The
        // sixth argument is not resolved by type but is the flavor read from the EloBuildConfig
        // held in the container.
        single<MatchManager>(createdAtStart = true) { DefaultMatchManager(get(), get(), get(), get(), get(), get<EloBuildConfig>().flavor, get(), get(), get(), get()) }
        single<MatchOfferManager> { DefaultMatchOfferManager(get(), get(), get(), get(), get(), get()) }
        single<GameCardManager> { DefaultGameCardManager(get(), get(), get(), get(), get(), get()) }
        single<GameManager> { MatchManagerGameManager(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        // Being a single, this is computed once, on first request. The width is read in whatever
        // orientation the device has at that moment, and later display changes do not alter the
        // stored size.
        single<GameSettings> {
            val context = get<Context>()
            val displayMetrics: DisplayMetrics = context.resources.displayMetrics
            val activityService = context.getSystemService(ActivityManager::class.java)
            // getSystemService may return null. In that case the memory class falls back to 256
            // MB, which meets the threshold for the larger size below.
            val memClass = activityService?.memoryClass ?: 256

            // Game package size is chosen from the screen width and the available memory class
            val size = if (displayMetrics.widthPixels <= 720) {
                // Any width up to 720 pixels gets 480 whatever the memory. For example, a
                // 720-pixel-wide screen with memoryClass 512 still gets 480.
                480
            } else if (memClass >= 256 && displayMetrics.widthPixels >= 1080) {
                // Reached only for widths of at least 1080 pixels with a memory class of at least
                // 256. It yields 720 for any such width, e.g. 1080 or 1440 pixels.
                when {
                    displayMetrics.widthPixels <= 1280 -> 720
                    else -> 720
                }
            } else {
                // Widths from 721 to 1079 land here, as do wider screens with a memory class under
                // 256. A 1000-pixel screen gives 540, and so does a 1440-pixel screen with
                // memoryClass 192.
                540
            }

            // Logs both memory classes in megabytes, the full DisplayMetrics and the result, so
            // the chosen size can be traced back to its inputs. largeMemoryClass is logged only
            // and plays no part in the choice; it is null when the service is missing.
            this@GameModule.logger.info(
                "memoryClass={} MB, largeMemoryClass={} MB, displayMetrics={} -> gamePackageSize={}",
                memClass,
                activityService?.largeMemoryClass,
                displayMetrics,
                size
            )

            GameSettings(size)
        }
        single<DictionaryRequestProcessor> { DefaultDictionaryRequestProcessor(get(), get(), get()) }
        // singleOf resolves every constructor parameter of PlayerConnectionsManager from the
        // container, as do the singleOf lines that follow.
        singleOf(::PlayerConnectionsManager)
        single<SdkMessageLogHandler> { DefaultSdkMessageLogHandler(get(), get(), get(), get(), get()) }
        // DefaultMatchStartableUseCase takes no dependencies, so it is built with a plain
        // constructor call.
        single<MatchStartableUseCase> { DefaultMatchStartableUseCase() }
        singleOf(::ShowMatchOfferUseCase)
        singleOf(::AcceptMatchOfferUseCase)
        singleOf(::AcceptMatchOfferCostUseCase)
        singleOf(::PlayRevengeUseCase)
        singleOf(::RevengeStartableUseCase)
        singleOf(::AcceptMatchUseCase)
        singleOf(::AcceptMatchCostUseCase)
        singleOf(::RewardMatchUseCase)
        singleOf(::CreatePlayerResultsUseCase)
        singleOf(::CreateRevengePlayersUseCase)
        singleOf(::CheckAutoRevengeUseCase)
        singleOf(::PlayerStatementUseCase)
        singleOf(::GameCardPlayerMapper)
        // The first constructor argument comes from the parameters passed when the view model is
        // requested, and the rest come from the container. Each request therefore gets a new
        // GameCardViewModel that still shares the singletons above.
        factory { params -> GameCardViewModel(params.get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        factory { params -> HeaderViewModel(params.get(), get(), get()) }
        factory { params -> MatchPlayersViewModel(params.get(), get()) }
        factory { params -> PlayersViewModel(params.get(), get()) }
        // From here on, several view models take two or more caller-supplied parameters. The
        // caller must pass values of the types these constructors expect, or resolution of the
        // definition fails.
        factory { params -> PlayViewModel(params.get(), params.get(), get(), get(), get()) }
        factory { params -> IntroductionViewModel(params.get(), params.get(), get(), get(), get()) }
        // Has the widest constructor in the module: five parameters from the caller followed by
        // ten dependencies from the container.
        factory { params ->
            ResultsViewModel(
                params.get(), params.get(), params.get(), params.get(), params.get(),
                get(), get(), get(), get(), get(), get(), get(), get(), get(), get()
            )
        }
        factory { params -> MatchOfferViewModel(params.get(), params.get(), get(), get(), get(), get(), get()) }
        factory { params -> PoolMatchViewModel(params.get(), params.get(), get(), get(), get(), get(), get()) }
        factory { params -> ErrorViewModel(params.get(), params.get(), get(), get(), get(), get()) }
        factory { params -> ManualCardViewModel(params.get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        // Registered as a factory like the view models, so each request creates a separate
        // ChatCardBloc.
        factory { params -> ChatCardBloc(params.get(), get(), get(), get(), get(), get()) }
        factory { params -> AddPlayerViewModel(params.get(), params.get(), get(), get(), get(), get(), get(), get(), get()) }
    }

    /**
     * Extends the caller's builder in place. commandDataMap and eventDataMap are only passed on to
     * MatchOfferBackendApi.initMoshi.
     */
    override fun initMoshi(builder: Moshi.Builder, commandDataMap: Map<String, Class<*>>, eventDataMap: Map<String, Class<*>>) {
        // Called only for its side effect; the result is discarded
        MatchOfferSelectorType.valueOf("")
        // Order matters, because Moshi consults adapters in the order they were added, so anything
        // MatchOfferBackendApi registers first wins over the adapters below for the same type. The
        // SdkMessage adapter picks a subtype from the label under the "type" key and falls back to
        // UnknownSdkMessage for unlisted labels. The MatchOffersSelector adapter uses
        // MatchOfferSelectorType entry names as its labels and declares no fallback subtype.
        builder.apply {
            MatchOfferBackendApi.initMoshi(builder, commandDataMap, eventDataMap)

            // SDK
            add(
                PolymorphicJsonAdapterFactory.newBuilder(SdkMessage::class.java, "type")
                    .withSubtype(BridgeReadyMessage::class.java, "MESSAGE_BRIDGE_READY")
                    .withSubtype(InitGameMessage::class.java, "MESSAGE_INIT_GAME")
                    .withSubtype(GameReadyMessage::class.java, "MESSAGE_GAME_READY")
                    .withSubtype(MoveInMessage::class.java, "MESSAGE_MOVE_IN")
                    .withSubtype(MoveOutMessage::class.java, "MESSAGE_MOVE_OUT")
                    .withSubtype(AcknowledgeMessage::class.java, "MESSAGE_ACKNOWLEDGE")
                    .withSubtype(MessageLogMessage::class.java, "MESSAGE_LOG")
                    .withSubtype(RunMessage::class.java, "MESSAGE_RUN")
                    .withSubtype(PauseMessage::class.java, "MESSAGE_PAUSE")
                    .withSubtype(FocusModeMessage::class.java, "MESSAGE_FOCUS_MODE")
                    .withSubtype(HideScoreMessage::class.java, "MESSAGE_HIDE_SCORE")
                    .withSubtype(ShowScoreMessage::class.java, "MESSAGE_SHOW_SCORE")
                    .withSubtype(SelectPlayerMessage::class.java, "MESSAGE_SELECT_PLAYER")
                    .withSubtype(ShowManualSectionMessage::class.java, "MESSAGE_SHOW_MANUAL_SECTION")
                    .withSubtype(SoundPlayMessage::class.java, "MESSAGE_SOUND_PLAY")
                    .withSubtype(SoundStopMessage::class.java, "MESSAGE_SOUND_STOP")
                    .withSubtype(TriggerHapticFeedbackMessage::class.java, "MESSAGE_TRIGGER_HAPTIC_FEEDBACK")
                    .withSubtype(DisplayMessageMessage::class.java, "MESSAGE_DISPLAY_MESSAGE")
                    .withSubtype(AcknowledgeResultMessage::class.java, "MESSAGE_ACKNOWLEDGE_RESULT")
                    .withSubtype(SoundCompleteMessage::class.java, "MESSAGE_SOUND_COMPLETE")
                    .withSubtype(UpdatePlayerNameMessage::class.java, "MESSAGE_UPDATE_PLAYER_NAME")
                    .withSubtype(CustomCardOpenMessage::class.java, "MESSAGE_CC_OPEN")
                    .withSubtype(CustomCardDismissMessage::class.java, "MESSAGE_CC_DISMISS")
                    .withSubtype(DictionaryRequestMessage::class.java, "MESSAGE_DICTIONARY_REQUEST")
                    .withSubtype(DictionaryResponseMessage::class.java, "MESSAGE_DICTIONARY_RESPONSE")
                    .withSubtype(TakeScreenshotMessage::class.java, "MESSAGE_TAKE_SCREENSHOT")
                    .withSubtype(SetButtonMessage::class.java, "MESSAGE_SET_BUTTON")
                    .withSubtype(ButtonClickMessage::class.java, "MESSAGE_BUTTON_CLICK")
                    .defaultSubtype(UnknownSdkMessage::class.java)
                    .build(),
            )

                .add(
                    MatchOfferSelectorType::class.java, SealedEnumClassAdapter(MatchOfferSelectorType::class) { null }
                )
                .add(
                    PolymorphicJsonAdapterFactory.newBuilder(MatchOffersSelector::class.java, "type")
                        .withSubtype(MatchOffersByMatchOfferIdSelector::class.java, MatchOfferSelectorType.MatchOfferId.name)
                        .withSubtype(MatchOffersByGroupIdSelector::class.java, MatchOfferSelectorType.GroupId.name)
                        .withSubtype(MatchOffersForActorSelector::class.java, MatchOfferSelectorType.ForActor.name)
                        .build(),
                )
        }
    }

    /**
     * Empty: this module starts nothing once Koin is running. Its only eager work is the
     * MatchManager built when Koin starts.
     */
    override suspend fun start(koin: Koin) {
    }
}
