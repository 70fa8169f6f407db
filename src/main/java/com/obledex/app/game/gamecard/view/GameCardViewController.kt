/*
 * Inflates the game card layout without a parent and drives it from a GameCardViewModel. Binding
 * hands the model both to the layout variable and to the inner game card view. Destruction is
 * forwarded to that inner view after the base cleanup.
 */
package com.obledex.app.game.gamecard.view

import android.content.Context
import android.view.LayoutInflater

import androidx.lifecycle.LifecycleOwner

import com.obledex.app.core.android.mvvm.DisposableViewController
import com.obledex.app.game.databinding.GameCardViewBinding
import com.obledex.app.game.gamecard.model.GameCardModel
import com.obledex.app.game.gamecard.viewmodel.GameCardViewModel

class GameCardViewController(layoutInflater: LayoutInflater, context: Context, private val lifecycleOwner: LifecycleOwner) :
    DisposableViewController<GameCardViewBinding, GameCardViewModel>(context) {

    override val binding: GameCardViewBinding = GameCardViewBinding.inflate(layoutInflater, null, false)

    init {
       // Setting the lifecycle owner lets LiveData expressions in the layout observe and refresh
       // only while that owner is active.
       binding.lifecycleOwner = lifecycleOwner
    }

    override fun onBind(viewModel: GameCardViewModel) {
        // The passed view model must also be a GameCardModel; otherwise this cast throws
        // ClassCastException before anything is bound.
        binding.viewModel = viewModel as GameCardModel
        binding.gameCardView.setViewModel(viewModel)
        // Applies pending binding expressions now rather than on the next frame, so the new model
        // shows at once.
        binding.executePendingBindings()
    }

    override fun onDestroyed() {
        super.onDestroyed()
        // Runs after the base cleanup, so the inner view is torn down last.
        binding.gameCardView.onDestroyed()
    }
}
