/*
 * Wires the achievement feature into the app's module system. JSON type registration is passed on
 * to AchievementBackendApi, and the Koin module holds a dedicated ObjectBox store, a local data
 * source over that store and the repository built on it. The store is registered under the
 * "achievement" qualifier, so anything needing it must request it by that name. On start, the
 * repository is resolved at once.
 */
package com.obledex.app.achievement

import android.content.Context
import com.obledex.app.achievement.data.datasource.LocalAchievementDataSource
import com.obledex.app.achievement.data.entities.MyObjectBox
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloModule
import com.obledex.app.core.business.achievement.AchievementRepository
import com.squareup.moshi.Moshi
import io.objectbox.BoxStore
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object AchievementModule : EloModule {

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        AchievementBackendApi.initMoshi(builder, commandDataMap, eventDataMap)
    }

    override fun create(buildConfig: EloBuildConfig): Module = module {
        // The named qualifier keeps this BoxStore apart from any other BoxStore single in the Koin
        // graph; the builder's name applies to this store only.
        single<BoxStore>(named("achievement")) {
            MyObjectBox.builder()
                .name("achievement")
                .androidContext(get<Context>())
                .build()
        }
        single<LocalAchievementDataSource> {
            LocalAchievementDataSource(
                boxStore = get(qualifier = named("achievement"))
            )
        }
        single<AchievementRepository> {
            DefaultAchievementRepository(
                sessionManager = get(),
                applicationScope = get(),
                localDataSource = get(),
                actorManager = get()
            )
        }
    }

    /**
     * Koin creates singles lazily, so fetching the repository here builds it and its dependencies
     * at start instead of on first use.
     */
    override suspend fun start(koin: Koin) {
        // Make sure to create the repository.
        val repository: AchievementRepository = koin.get()
    }
}
