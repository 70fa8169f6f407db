/*
 * Maps a card view model to its layout id by the qualified name of its runtime class. The
 * container layout is built in, and GameModule mappings are added over it.
 */
package com.obledex.app.viewmapping

import com.obledex.app.core.components.cardstack.view.CardViewMapping
import com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel
import com.obledex.app.feature.legacy.R
import com.obledex.app.game.GameModule
import kotlin.reflect.KClass

class DefaultCardViewMapping : CardViewMapping {

    /**
     * Classes without a qualified name, such as local or anonymous ones, all share the key
     * "<null>", so only the last such entry survives.
     */
    private val mappings = mutableMapOf<KClass<*>, Int>(
        CardContainerViewModel::class to R.layout.card_container_view
    ).apply { putAll(GameModule.cardViewMappings) }.mapKeys { it.key.qualifiedName ?: "<null>" }

    override fun layoutId(viewModel: Any) =
        mappings[viewModel::class.qualifiedName] ?: throw IllegalArgumentException("no card view mapping for $viewModel")

}
