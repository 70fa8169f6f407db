/*
 * Gives implementing views a colorScheme property that fetches ColorScheme from Koin on every
 * read.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.ColorScheme

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

interface EloThemedView : KoinComponent {
    val colorScheme: ColorScheme
        get() = get()
}
