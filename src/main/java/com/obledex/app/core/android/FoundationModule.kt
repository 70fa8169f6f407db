/*
 * Koin module for shared foundation services: an image loader, a Lottie animation manager, a sound
 * engine and a screenshot use case, each a single instance. Its Moshi setup and start only defer
 * to the EloModule defaults.
 */
package com.obledex.app.core.android

import com.obledex.app.core.android.coil.EloImageLoader
import com.obledex.app.core.android.view.AndroidTakeScreenshotUseCase
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloModule
import com.obledex.app.core.components.lottie.LottieAnimationManager
import com.obledex.app.core.components.sound.SoundEngine
import com.obledex.app.core.components.sound.impl.MediaPlayerSoundEngine
import com.obledex.app.core.domain.usecases.TakeScreenshotUseCase
import com.squareup.moshi.Moshi
import org.koin.core.Koin
import org.koin.dsl.module

object FoundationModule : EloModule {

    override fun initMoshi(
        builder: Moshi.Builder,
        enumAdapters: Map<String, Class<*>>,
        sealedClassAdapters: Map<String, Class<*>>,
    ) {
        super.initMoshi(builder, enumAdapters, sealedClassAdapters)

    }

    override fun create(buildConfig: EloBuildConfig) = module {
        // createdAtStart builds the loader when Koin starts rather than on first injection.
        single(createdAtStart = true) { EloImageLoader(get(), get()) }
        single { LottieAnimationManager(get(), get(), get(), get()) }
        // The sound engine uses logarithmic volume; its other dependencies are resolved from Koin
        // by type.
        single<SoundEngine> { MediaPlayerSoundEngine(logarithmicVolume = true, get(), get(), get()) }
        single<TakeScreenshotUseCase> { AndroidTakeScreenshotUseCase(get(), get()) }
    }

    override suspend fun start(koin: Koin) {
        super.start(koin)
    }
}
