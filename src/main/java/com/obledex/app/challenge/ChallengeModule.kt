/*
 * Wires the challenge feature into Koin and Moshi. create builds a module with two singletons: a
 * ChallengeManager whose repository is chosen from the build flavor and a stored setting, and a
 * JourneyUrls whose base address depends on the flavor. initMoshi first hands the builder to
 * RemoteChallengeApi, then adds polymorphic adapters that read a "type" JSON field for
 * configurations, progress, global aggregations and progress update actions, plus an adapter for
 * ChallengeType itself.
 */
package com.obledex.app.challenge

import com.obledex.app.challenge.implementation.ChallengeRepository
import com.obledex.app.challenge.implementation.DefaultChallengeManager
import com.obledex.app.challenge.implementation.RemoteChallengeApi
import com.obledex.app.challenge.implementation.SessionManagerChallengeRepository
import com.obledex.app.challenge.implementation.TestChallengeRepository
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloModule
import com.obledex.app.core.business.challenge.ChallengeConfiguration
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.ChallengeProgress
import com.obledex.app.core.business.challenge.ChallengeProgressUpdateAction
import com.obledex.app.core.business.challenge.ChallengeType
import com.obledex.app.core.business.challenge.GlobalProgressAggregation
import com.obledex.app.core.business.challenge.UnknownChallengeConfiguration
import com.obledex.app.core.business.challenge.UnknownChallengeProgress
import com.obledex.app.core.business.challenge.VotableMatchConfiguration
import com.obledex.app.core.business.challenge.VotableMatchGlobalProgressAggregation
import com.obledex.app.core.business.challenge.VotableMatchProgress
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.squareup.moshi.Moshi
import org.koin.core.module.Module
import org.koin.dsl.module

object ChallengeModule : EloModule {

    override fun create(buildConfig: EloBuildConfig): Module =
        module {
            single<ChallengeManager> {
                val settings = get<Settings>()
                // The test repository is used only when the flavor is Dev and the
                // "test_challenges" setting is true; other flavors ignore the setting, and a
                // missing setting counts as false.
                val repository: ChallengeRepository =
                    if (buildConfig.flavor == BuildFlavor.Dev && settings.getBoolean("test_challenges", false)) {
                        TestChallengeRepository()
                    } else {
                        // Koin resolves both constructor arguments by their inferred types from
                        // the same container.
                        SessionManagerChallengeRepository(get(), get())
                    }

                // Because this is a single, the settings read and repository choice happen once
                // per container, so changing the setting afterwards does not swap the repository.
                DefaultChallengeManager(
                    repository = repository,
                    actorManager = get<ActorManager>(),
                    applicationScope = get<ApplicationScope>(),
                    sessionManager = get(),
                    dataDao = get<DataDao>(),
                )
            }
            single<JourneyUrls> {
                // Beta and Live share one base address; every other flavor, Dev included, gets the
                // development path.
                when (buildConfig.flavor) {
                    BuildFlavor.Beta, BuildFlavor.Live ->
                        JourneyUrls(baseUrl = "https://config-host.example")

                    else ->
                        JourneyUrls(baseUrl = "https://config-host.example/development")
                }
            }
        }

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>,
    ) {
        // RemoteChallengeApi gets the same builder and command/event maps before the challenge
        // adapters below are added.
        RemoteChallengeApi.initMoshi(builder, commandDataMap, eventDataMap)

        // An unrecognised "type" label falls back to UnknownChallengeConfiguration rather than to
        // a VotableMatch configuration.
        val challengeConfigurationAdapterFactory =
            PolymorphicJsonAdapterFactory.newBuilder(ChallengeConfiguration::class.java, "type")
                .withSubtype(VotableMatchConfiguration::class.java, ChallengeType.VotableMatch.name)
                .defaultSubtype(UnknownChallengeConfiguration::class.java)
                .build()
        // Unlike the configuration and progress factories, no default subtype is set, so only the
        // VotableMatch label has a mapping.
        val globalProgressAggregationAdapterFactory =
            PolymorphicJsonAdapterFactory.newBuilder(GlobalProgressAggregation::class.java, "type")
                .withSubtype(VotableMatchGlobalProgressAggregation::class.java, ChallengeType.VotableMatch.name)
                .build()
        val challengeProgressAdapterFactory =
            PolymorphicJsonAdapterFactory.newBuilder(ChallengeProgress::class.java, "type")
                .withSubtype(VotableMatchProgress::class.java, ChallengeType.VotableMatch.name)
                .defaultSubtype(UnknownChallengeProgress::class.java)
                .build()
        // Labels here are fixed strings rather than ChallengeType names, and this is the only
        // factory that sets serializeLabel(false).
        val challengeProgressUpdateActionAdapterFactory =
            PolymorphicJsonAdapterFactory.newBuilder(ChallengeProgressUpdateAction::class.java, "type")
                .serializeLabel(false)
                .withSubtype(ChallengeProgressUpdateAction.AcknowledgeResult::class.java, "AcknowledgeResult")
                .withSubtype(ChallengeProgressUpdateAction.VotableMatchVote::class.java, "VotableMatchVote")
                .withSubtype(ChallengeProgressUpdateAction.VotableMatchCongratulate::class.java, "VotableMatchCongratulate")
                .build()

        builder
            .add(challengeConfigurationAdapterFactory)
            .add(challengeProgressAdapterFactory)
            .add(globalProgressAggregationAdapterFactory)
            .add(challengeProgressUpdateActionAdapterFactory)
            .add(ChallengeType::class.java, SealedEnumClassAdapter(ChallengeType::class) { ChallengeType.Unkown(it) })
    }
}
