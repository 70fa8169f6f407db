package com.obledex.app.core.components.list.model

/**
 * Wraps a callback that receives a SectionItemListBuilder to apply edits.
 */
data class EditItemList(val callback: (SectionItemListBuilder) -> Unit)
