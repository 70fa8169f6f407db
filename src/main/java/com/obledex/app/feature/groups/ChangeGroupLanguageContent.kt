/*
 * Composable entry that only delegates to ChangeGroupLanguage, passing no parameters or state.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable

import com.obledex.app.feature.groups.ui.changelanguage.ui.ChangeGroupLanguage

@Composable
fun ChangeGroupLanguageContent() {
    ChangeGroupLanguage()
}
