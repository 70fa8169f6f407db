/*
 * Enumerates two selectable buttons, CollectJewels and Close, carrying no data.
 */
package com.obledex.app.feature.tournament.ui.finished

enum class ButtonSelector { CollectJewels, Close }
