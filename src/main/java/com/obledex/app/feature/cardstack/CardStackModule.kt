/*
 * Wires the card-stack test screens into the app's module system. A Koin module builds a
 * TestCardViewModel on demand from a caller-supplied TestCardModel plus the CardStack from the
 * container. A screen map turns three screen names into Compose view controllers, each showing a
 * TestCard at a fixed index. Moshi setup and startup only forward to the interface defaults.
 */
package com.obledex.app.feature.cardstack

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.compose.ui.composeViewController
import com.obledex.app.core.EloUiModule
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.cardstack.testcard.TestCard
import com.obledex.app.feature.cardstack.testcard.TestCardModel
import com.obledex.app.feature.cardstack.testcard.TestCardViewModel
import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.core.error.DefinitionParameterException
import org.koin.dsl.module
import org.koin.ext.getFullName

object CardStackModule : EloUiModule {
    /**
     * With createdAtStart false, nothing here is built when Koin starts; the view model is created
     * only when requested.
     */
    override fun create(buildConfig: EloBuildConfig) = module(createdAtStart = false) {
        // A factory yields a new view model on every resolution, so each request gets its own
        // instance.
        factory { params ->
            // The card model must be passed as a definition parameter
            val model = params.getOrNull<TestCardModel>()
                ?: throw DefinitionParameterException("No value found for type '${TestCardModel::class.getFullName()}'")
            // The CardStack is resolved from the container, so this fails if no CardStack
            // definition is loaded.
            TestCardViewModel(model, get<CardStack>())
        }
    }

    /**
     * The getter rebuilds the map and its lambdas on every access.
     */
    override val viewControllerFactory: Map<ScreenName, (Context, LifecycleOwner) -> ViewController> get() {
        // Indices run TestCardStart 0, TestCard 1, TestCardEnd 2; each lambda builds its
        // controller only when called.
        return mapOf(
            ScreenName.TestCard to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(
                    context = context,
                    lifecycleOwner = lifecycleOwner,
                    content = {
                        TestCard(index = 1)
                    }
                )
            },
            ScreenName.TestCardStart to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(
                    context = context,
                    lifecycleOwner = lifecycleOwner,
                    content = {
                        TestCard(index = 0)
                    }
                )
            },
            ScreenName.TestCardEnd to { context: Context, lifecycleOwner: LifecycleOwner ->
                composeViewController(
                    context = context,
                    lifecycleOwner = lifecycleOwner,
                    content = {
                        TestCard(index = 2)
                    }
                )
            }
        )
    }

    /**
     * Registers no adapters of its own and only forwards to the interface default.
     */
    override fun initMoshi(moshiBuilder: Moshi.Builder, logTopicInstanceByType: Map<String, Class<*>>, logTopicByType: Map<String, Class<*>>) {
        super.initMoshi(moshiBuilder, logTopicInstanceByType, logTopicByType)
    }

    override suspend fun start(koin: Koin) {
        super.start(koin)
    }

}
