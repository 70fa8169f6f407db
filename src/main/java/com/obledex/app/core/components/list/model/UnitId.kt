package com.obledex.app.core.components.list.model

/**
 * The id of a section that is given none.
 */
internal object UnitId
