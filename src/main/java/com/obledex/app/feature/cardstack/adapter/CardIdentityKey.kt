package com.obledex.app.feature.cardstack.adapter

import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.feature.cardstack.ui.CardId

/**
 * Value-equal but distinct card instances yield distinct keys.
 */
internal class CardIdentityKey(val card: CardModel) : CardId {

    // Keys are equal only when they wrap the very same card instance
    override fun equals(other: Any?): Boolean {
        return (other as? CardIdentityKey)?.card === card
    }

    /**
     * One instance always hashes alike, which keeps this consistent with identity equals.
     */
    override fun hashCode(): Int {
        return card.hashCode()
    }

    override fun toString(): String = card.toString()

}
