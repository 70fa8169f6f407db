/*
 * Casts item to ButtonItem only when the lambda runs, so any other type throws ClassCastException
 * at that point.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable

import com.obledex.app.core.models.list.ButtonItem

@Composable
internal fun ActorSettingsItemButtonAction(item: Any): () -> Unit = {
    item as ButtonItem
    item.onClick()
}
