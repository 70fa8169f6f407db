/*
 * Maps a screen view model to its layout resource id by the qualified name of its runtime class.
 * Built-in screens are listed first, and extra maps passed in are merged over them before the keys
 * become strings. An unmapped model throws IllegalArgumentException instead of returning a
 * default.
 */
package com.obledex.app.viewmapping

import com.obledex.app.achievement.viewmodel.AchievementProgressPopup
import com.obledex.app.achievement.viewmodel.TitleReachedPopup
import com.obledex.app.core.components.list.viewmodel.VerticalListViewModel
import com.obledex.app.core.components.screenswitcher.model.ScreenViewMapping
import com.obledex.app.events.EventsViewModel
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.editimage.EditImageViewModel
import com.obledex.app.screens.error.ErrorLogViewModel
import com.obledex.app.screens.opponentprofile.titles.OpponentProfileTitlesViewModel
import com.obledex.app.screens.signincredentials.SigninCredentialsViewModel
import kotlin.reflect.KClass

/**
 * Each map in list is applied in order, so later maps replace earlier ones and the built-ins for
 * the same class.
 */
class DefaultScreenViewMapping(list: List<Map<KClass<*>, Int>> = emptyList()) : ScreenViewMapping {

    private val mappings = mutableMapOf<KClass<*>, Int>(
        EventsViewModel::class to R.layout.events,
        VerticalListViewModel::class to R.layout.vertical_list_view,
        OpponentProfileTitlesViewModel::class to R.layout.vertical_list_view,
        SigninCredentialsViewModel::class to R.layout.signin_credentials,
        EditImageViewModel::class to R.layout.edit_image,
        AchievementProgressPopup::class to R.layout.achievement_progress_popup,
        TitleReachedPopup::class to R.layout.title_reached_popup,
        ErrorLogViewModel::class to R.layout.error_log
    ).apply { list.forEach { putAll(it) } }.mapKeys { it.key.qualifiedName ?: "<null>" }

    /**
     * Matching is by exact class name, so a subclass of a mapped view model is not found and
     * throws.
     */
    override fun layoutId(viewModel: Any) =
        mappings[viewModel::class.qualifiedName] ?: throw IllegalArgumentException("no screen view mapping for $viewModel")

}
