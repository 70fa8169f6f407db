package com.obledex.app.core.components.list.model

/**
 * A marker type with no members, passed as a row divider.
 */
interface Decorator {

}
