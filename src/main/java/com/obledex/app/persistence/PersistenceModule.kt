/*
 * Builds the Koin module for the persistence layer. One ObjectBox store named "core" is created
 * from the Android context and shared, under a qualifier, by the command and data DAOs, which also
 * both take JsonUtils. Those two DAOs are singletons, while each request for an ObjectBoxDao
 * builds a new instance from parameters the caller passes in.
 */
package com.obledex.app.persistence

import android.content.Context
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloModule
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.session.impl.CommandDao
import com.obledex.app.persistence.datastore.ObjectBoxDaoImpl
import com.obledex.app.persistence.datastore.ObjectBoxDataDao
import com.obledex.app.persistence.session.ObjectBoxCommandDao
import io.objectbox.BoxStore
import org.koin.core.qualifier.named
import org.koin.dsl.module

object PersistenceModule : EloModule {

    override fun create(buildConfig: EloBuildConfig) = module {
        // Every get below must use this same qualifier to receive the shared store; Koin builds it
        // on first injection and reuses it afterwards.
        single<BoxStore>(named("coreBoxStore")) {
            MyObjectBox.builder()
                .name("core")
                .androidContext(get<Context>())
                .build()
        }
        single<CommandDao> {
            ObjectBoxCommandDao(
                boxStore = get<BoxStore>(named("coreBoxStore")),
                jsonUtils = get<JsonUtils>()
            )
        }
        // Uses the same store as the command DAO and also takes the container's ApplicationScope.
        single<DataDao> {
            ObjectBoxDataDao(
                boxStore = get<BoxStore>(named("coreBoxStore")),
                jsonUtils = get<JsonUtils>(),
                applicationScope = get<ApplicationScope>()
            )
        }
        // Parameters are looked up by type: a required String name and an optional Int version.
        factory<ObjectBoxDao> { params ->
            ObjectBoxDaoImpl(
                name = params.get<String>(),
                context = get<Context>(),
                jsonUtils = get<JsonUtils>(),
                version = params.getOrNull<Int>()
            )
        }
    }
}
