package com.obledex.app.core.components.list.model

/**
 * Reports whether the implementer is in its expanded state.
 */
interface Expandable {

    val isExpanded: Boolean

}
