/*
 * Inflates the card container layout and binds a CardContainerViewModel to it through data
 * binding. Both the binding and the root view get the same lifecycle owner. On destruction it
 * disposes the card container after the base class cleanup.
 */
package com.obledex.app.core.components.cardstack.view

import android.content.Context
import android.view.LayoutInflater

import androidx.lifecycle.LifecycleOwner

import com.obledex.app.core.android.mvvm.DisposableViewController
import com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel
import com.obledex.app.ui.foundation.databinding.CardContainerViewBinding

class CardContainerViewController(
    inflater: LayoutInflater,
    context: Context,
    lifecycleOwner: LifecycleOwner
) : DisposableViewController<CardContainerViewBinding, CardContainerViewModel>(context) {
    
    /**
     * Inflated without a parent, so the root is not attached to any view here.
     */
    override val binding: CardContainerViewBinding = CardContainerViewBinding.inflate(
        inflater,
        null,
        false
    )
    
    init {
        binding.lifecycleOwner = lifecycleOwner
        (binding.root as CardContainerView).lifecycleOwner = lifecycleOwner
    }
    
    override fun onBind(viewModel: CardContainerViewModel) {
        binding.viewModel = viewModel
        binding.executePendingBindings()
    }
    
    override fun onDestroyed() {
        super.onDestroyed()
        
        binding.cardContainer.dispose()
    }
}
