/*
 * Extension properties keep per-card data in View tags under fixed resource ids, so any child view
 * can carry a card state, model, controller and job without subclassing.
 */
@file:JvmName("CardStackViewKt")

package com.obledex.app.core.components.cardstack.view

import android.view.View

import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.ui.foundation.R

import kotlinx.coroutines.Job

internal var View.state: CardState?
    get() {
        return getTag(R.id.card_state) as? CardState
    }
    set(value) {
        // Unchanged values are ignored. Otherwise the tag is stored first, then the view and the
        // model are notified, with null passed on as Gone. The model is read at this moment, so it
        // must already be set to receive the change.
        val previousCardState = getTag(R.id.card_state) as? CardState
        if (value == previousCardState) return
        setTag(R.id.card_state, value)
        (this as? CardStackChild)?.setCardState(value ?: CardState.Gone)
        cardModel?.onStateChanged(value ?: CardState.Gone)
    }

internal var View.cardModel: CardModel?
    get() {
        return getTag(R.id.card_model) as? CardModel
    }
    set(value) {
        setTag(R.id.card_model, value)
    }

internal var View.viewController: ViewController<out Any>?
    get() {
        return getTag(R.id.view_controller) as? ViewController<out Any>
    }
    set(value) {
        setTag(R.id.view_controller, value)
    }

/**
 * Assigning a job, or null, cancels the job stored before it.
 */
internal var View.stateJob: Job?
    get() {
        return getTag(R.id.card_state_job) as? Job
    }
    set(value) {
        (getTag(R.id.card_state_job) as? Job)?.cancel()
        setTag(R.id.card_state_job, value)
    }
