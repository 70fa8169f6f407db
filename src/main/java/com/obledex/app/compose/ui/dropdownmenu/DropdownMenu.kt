/*
 * Shows a popup dropdown menu in Compose. DropdownMenu places a Popup at the top-end of its
 * parent, shifted by a dp offset, and wraps the caller's items in an elevated, rounded surface.
 * DropdownMenuItem is a clickable row sized and padded from DropdownMenuDefaults, and
 * DropdownMenuTextItem builds one from a label and an optional drawable icon. Both back presses
 * and the Popup's own dismiss callback go to the optional onDismissRequest, so the caller decides
 * when to hide the menu.
 */
package com.obledex.app.compose.ui.dropdownmenu

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.WithBackPressHandler

@Composable
fun DropdownMenuItem(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    // fillMaxWidth lets each item stretch to the column width set by the menu. sizeIn still keeps
    // every row within the default minimum and maximum bounds.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .clickable(onClick = onClick)
            .fillMaxWidth()
            .sizeIn(
                minWidth = DropdownMenuDefaults.ItemDefaultMinWidth,
                minHeight = DropdownMenuDefaults.ItemDefaultMinHeight,
                maxWidth = DropdownMenuDefaults.ItemDefaultMaxWidth
            )
            .padding(DropdownMenuDefaults.itemContentPadding)
    ) {
        // Text inside the content inherits body1 without needing an explicit style.
        ProvideTextStyle(EloTheme.typography.body1) {
            content()
        }
    }
}

@Composable
fun DropdownMenu(
    onDismissRequest: (() -> Unit)? = null,
    offset: DpOffset = DpOffset.Zero,
    content: @Composable ColumnScope.() -> Unit
) {
    // Keyed on onDismissRequest, this keeps one lambda across recompositions until the callback
    // changes. With a null callback, a back press invokes nothing.
    val onDismiss = remember<() -> Unit>(onDismissRequest) { { onDismissRequest?.invoke() } }
    WithBackPressHandler(onBackPressed = onDismiss) {
        val density = LocalDensity.current
        // roundToPx converts each offset axis with the current density. For example, 8.dp at
        // density 2.0 becomes 16 px.
        Popup(
            alignment = Alignment.TopEnd,
            offset = IntOffset(
                with(density) { offset.x.roundToPx() },
                with(density) { offset.y.roundToPx() }
            ),
            onDismissRequest = onDismissRequest
        ) {
            EloSurface(
                elevation = 10.dp,
                color = EloTheme.colors.baseColor,
                shape = RoundedCornerShape(18.dp)
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .width(IntrinsicSize.Max)
                        .padding(vertical = 8.dp)
                ) {
                    content()
                }
            }
        }
    }
}

@Composable
fun DropdownMenuTextItem(
    text: String,
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int? = null,
    onClick: () -> Unit
) {
    DropdownMenuItem(onClick = onClick, modifier = modifier) {
        // With no icon, the label gets no start padding. The icon is decorative, so only the text
        // is described.
        if (icon != null) Icon(painterResource(id = icon), contentDescription = null)

        Text(
            text,
            modifier = Modifier.padding(start = if (icon != null) 20.dp else 0.dp)
        )
    }
}
