/*
 * Parameterless composable whose whole content is the Groups composable.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable

import com.obledex.app.feature.groups.ui.main.ui.Groups

@Composable
fun GroupsContent() {
    Groups()
}
