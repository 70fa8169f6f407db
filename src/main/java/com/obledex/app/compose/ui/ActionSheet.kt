/*
 * Action sheets are shown as overlay navigation destinations. ActionSheet pushes a destination
 * whose args carry the sheet's content, properties and dismiss callback, and it pops that
 * destination when it leaves composition. ActionSheetContent reads those args back from the
 * current view model's destination, draws the content in a padded column and calls onDismissed
 * when it leaves composition. showActionSheet wraps this in a Boolean state: setting it to true
 * composes ActionSheet, and a dismissal sets it back to false, which disposes ActionSheet and pops
 * the destination.
 */
package com.obledex.app.compose.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

/**
 * Display an action sheet.
 */
@Composable
public fun ActionSheet(
    onDismissed: () -> Unit = {},
    properties: ActionSheetProperties = ActionSheetProperties(),
    content: @Composable ColumnScope.() -> Unit
) {
    // The navigation instance is resolved from the current Koin scope and cached until that scope
    // changes.
    val scope: Scope = currentKoinScope()
    val navigation: EloNavigation = remember(scope) { scope.get() }

    // Remembered without keys, so content, properties and onDismissed come from the first
    // composition only, and later values passed in do not reach the destination. debugInfo holds
    // the stack frame one above the frame that creates the Throwable, formatted as
    // method(file:line), or null when the stack has no such frame.
    val destination: NavigationDestination = remember {
        NavigationDestination(
            host = NavigationHost.Overlay,
            screenName = ScreenName.ActionSheet,
            args = ActionSheetArgs(
                content = content,
                debugInfo = Throwable().stackTrace.getOrNull(1)?.let {
                    "${it.methodName}(${it.fileName}:${it.lineNumber})"
                },
                properties = properties,
                onDismissed = onDismissed
            )
        )
    }

    // Keyed on the remembered destination, so the push happens once when ActionSheet enters
    // composition and the pop of this same destination happens when it leaves.
    DisposableEffect(destination) {
        navigation.navigate(destination = destination)
        onDispose { navigation.navigatorController.pop(destination = destination) }
    }
}

/**
 * Designated content for the action sheet navigation host.
 */
@Composable
public fun ActionSheetContent() {
    // Unlike in ActionSheet, navigation here comes from the Koin root scope, not from the
    // composition's scope.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val componentViewModel = LocalViewModel.current
    // A fresh parameter array each composition, so the lookup is redone on every recomposition.
    val parameters = arrayOf<Any>()
    val viewModel = remember(parameters) {
        // The composition-local view model is used first, then the current screen's view model.
        // With neither, an IllegalArgumentException names the current screen, or null if there is
        // none.
        val viewModel: Any = componentViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel ?: throw IllegalArgumentException("no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}")
        return@remember if (viewModel is NavigationViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(NavigationViewModel::class, *parameters)
        }
    }
    // Missing args, or args of another type, each end in an IllegalArgumentException, so this
    // composable works only for destinations whose args are ActionSheetArgs, as ActionSheet builds
    // them.
    val args = viewModel.destination.args ?: throw IllegalArgumentException("no args provided")
    val actionSheetArgs = args as? ActionSheetArgs ?: throw IllegalArgumentException("unable to cast args to ActionSheetArgs")

    // Content inside the sheet defaults to the theme's content color.
    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(actionSheetArgs.properties.paddingValues),
            content = actionSheetArgs.content
        )
    }

    // Keyed on the args instance, so the onDismissed of those args runs when this content leaves
    // composition, and also for the old args if the args object changes.
    DisposableEffect(actionSheetArgs) {
        onDispose { actionSheetArgs.onDismissed() }
    }
}

/**
 * Invoke a delegated [ActionSheet] composable when it is shown.
 *
 * @return the action sheet's "shown" state.
 */
@Composable
public fun showActionSheet(
    properties: ActionSheetProperties = ActionSheetProperties(),
    content: @Composable ColumnScope.(MutableState<Boolean>) -> Unit
): MutableState<Boolean> {
    // Starts hidden, and callers set value to true to show the sheet. The content lambda gets this
    // same state, so an item can close the sheet by setting it to false.
    val state = remember { mutableStateOf(false) }
    if (state.value) {
        // A dismissal resets the state to false, which drops ActionSheet from composition, and its
        // effect then pops the destination.
        ActionSheet(
            onDismissed = {
                state.value = false
            },
            properties = properties,
            content = { content(state) }
        )
    }
    return state
}

/**
 * Inline variant with no navigation: the content is drawn directly in a full-width column with no
 * padding properties. Because the effect is keyed on Unit, onDismissed runs once when this leaves
 * composition, and it is the onDismissed captured in the first composition.
 */
@Composable
public fun ActionSheetContent(
    onDismissed: () -> Unit = {},
    content: @Composable ColumnScope. () -> Unit
) {

    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            content = content
        )
    }

    DisposableEffect(Unit) {
        onDispose { onDismissed() }
    }
}

/**
 * An action sheet item containing a dynamic [icon] and [label].
 *
 * @param icon a resolved R identifier for a vector drawable.
 * @param label a resolved R identifier for a string.
 */
@Composable
public fun ActionSheetItem(
    @DrawableRes icon: Int,
    @StringRes label: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    DropdownMenuItem(
        onClick = onClick,
        modifier = modifier
    ) {
        // contentDescription is null, so only the label text describes the item to accessibility
        // services.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
        )
        // The 20 dp start padding spaces the label from the 24 dp icon.
        Text(
            text = stringResource(label),
            modifier = Modifier
                .padding(start = 20.dp)
        )
    }
}

/**
 * An action sheet item containing a dynamic [icon] and [label].
 *
 * @param icon the item's icon painter.
 * @param label the item's label.
 */
@Composable
public fun ActionSheetItem(
    icon: Painter,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Same layout as the resource-based overload, but it takes an already resolved painter and
    // string.
    DropdownMenuItem(
        onClick = onClick,
        modifier = modifier
    ) {
        Icon(
            painter = icon,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
        )
        Text(
            text = label,
            modifier = Modifier
                .padding(start = 20.dp)
        )
    }
}

/**
 * An action sheet item containing a dynamic [label].
 *
 * @param label the item's label.
 */
@Composable
public fun ActionSheetItem(
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Text-only item with no icon and no start padding on the label.
    DropdownMenuItem(
        onClick = onClick,
        modifier = modifier
    ) {
        Text(
            text = label,
            modifier = Modifier
        )
    }
}
