/*
 * Picks the view controller that renders a card's view model. A controller registered for the
 * model's exact class wins first. Otherwise CardViewMapping supplies a layout id, which a
 * layout-keyed factory turns into a controller, with a GenericViewController binding the model to
 * BR.viewModel as the fallback. Both lookup tables are filled once at construction and only read
 * afterwards.
 */
package com.obledex.app.viewmapping

import android.content.Context
import android.view.LayoutInflater
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.mvvm.GenericViewController
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.android.mvvm.ViewDataBindingController
import com.obledex.app.core.android.mvvm.blocViewController
import com.obledex.app.core.components.cardstack.view.CardContainerViewController
import com.obledex.app.core.components.cardstack.view.CardViewControllerFactory
import com.obledex.app.core.components.cardstack.view.CardViewMapping
import com.obledex.app.feature.legacy.BR
import com.obledex.app.feature.legacy.R
import com.obledex.app.game.GameModule
import com.obledex.app.game.chatcard.ui.ChatCardView
import com.obledex.app.game.chatcard.viewmodel.ChatCardViewModel

class DefaultCardViewControllerFactory(
    private val cardViewMapping: CardViewMapping,
    viewModelMappings: List<Map<Class<*>, (Context, LifecycleOwner) -> ViewController<Any>>>
) : CardViewControllerFactory {

    /**
     * GameModule entries are added after the container entry, so a game mapping for the same
     * layout id replaces the built-in CardContainerViewController.
     */
    private val mappings = mutableMapOf<Int, (Int, LayoutInflater, Context, LifecycleOwner) -> ViewDataBindingController<*, *>>(
        R.layout.card_container_view to { layoutId, inflater, context, lifecycleOwner -> CardContainerViewController(inflater, context, lifecycleOwner) },
    ).apply { putAll(GameModule.cardViewControllerMappings) }

    private val viewModelMappings = HashMap<Class<*>, (Context, LifecycleOwner) -> ViewController<Any>>().apply {
        // Later maps in the list overwrite earlier ones for the same class, and the
        // ChatCardViewModel entry put below overrides any supplied one.
        viewModelMappings.forEach { putAll(it) }
        // special case where we want a real View not a GenericViewController
        put(ChatCardViewModel::class.java) { context, lifecycle ->
            val view = ChatCardView(context)
            view.blocViewController(lifecycle)
        }
    }

    /**
     * Any layout id with no factory entry, including every plain card layout, gets a
     * GenericViewController for that layout.
     */
    private fun controller(layoutId: Int, layoutInflater: LayoutInflater, context: Context, lifecycleOwner: LifecycleOwner) =
        (mappings[layoutId]?.invoke(layoutId, layoutInflater, context, lifecycleOwner)
            ?: GenericViewController(layoutInflater, context, layoutId, BR.viewModel, lifecycleOwner)) as ViewDataBindingController<ViewDataBinding, Any>

    override fun create(
        viewModel: Any,
        context: Context,
        lifecycleOwner: LifecycleOwner
    ): ViewController<Any> {
        // The lookup matches only the exact runtime class, so a subclass of a mapped model takes
        // the layout route, where an unmapped model makes layoutId throw IllegalArgumentException.
        return viewModelMappings[viewModel::class.java]?.invoke(context, lifecycleOwner) ?: run {
            val layoutId = cardViewMapping.layoutId(viewModel)
            val layoutInflater = LayoutInflater.from(context)
            controller(layoutId, layoutInflater, context, lifecycleOwner)
        }
    }

}
