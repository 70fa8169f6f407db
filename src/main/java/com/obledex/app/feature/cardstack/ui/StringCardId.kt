/*
 * Card id wrapping a string; toString gives the bare value, not the data-class form.
 */
package com.obledex.app.feature.cardstack.ui

data class StringCardId(
    val value: String
) : CardId {

    override fun toString(): String {
        return value
    }

}
