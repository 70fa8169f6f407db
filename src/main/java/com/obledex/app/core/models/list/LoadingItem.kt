package com.obledex.app.core.models.list

/**
 * @param id An item key.
 * @param loadingState Optional loading state, null by default.
 */
data class LoadingItem(override val id: ItemKey = itemKey("loading"), val loadingState: Any? = null) : Item
