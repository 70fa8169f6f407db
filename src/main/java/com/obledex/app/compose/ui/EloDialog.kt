/*
 * Shows dialogs through a dialog controller owned by the current EloActivity and provides the
 * layouts that fill them. EloDialog looks up the activity in Koin's root scope. It wraps the given
 * content in a DialogView, hands that view to the controller, and dismisses it when the composable
 * leaves composition. The DialogContent overloads lay out a title, a message and optional buttons,
 * and the string-based overload turns labels into EloTextButton slots. GenericErrorDialog combines
 * EloDialog and DialogContent into a ready error dialog with an OK button.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.ui.foundation.R
import org.koin.core.context.GlobalContext

/**
 * Emits no UI into the calling composition; the content is drawn inside a DialogView owned by the
 * controller. Of properties, only dismissOnClickOutside is passed on, together with isCustom and
 * onDismissRequest.
 */
@Composable
fun EloDialog(
    onDismissRequest: () -> Unit,
    properties: DialogProperties = DialogProperties(),
    isCustom: Boolean = false,
    content: @Composable () -> Unit
) {
    // Nothing is shown while Koin or the activity is not available
    val dialogController = GlobalContext.getOrNull()
        ?.scopeRegistry?.rootScope?.get<EloActivity>()
        ?.dialogController ?: return
    val context = LocalContext.current
    // Building and showing the view inside remember means showDialog runs once, when EloDialog
    // enters composition, rather than on every recomposition.
    val view = remember {
        DialogView(context).apply {
            this.content = content
            dialogController.showDialog(this, properties.dismissOnClickOutside, isCustom, onDismissRequest)
        }
    }

    // The key is a constant, so the effect never restarts on recomposition. onDispose runs only
    // when EloDialog leaves composition, and that removes the view from the controller.
    DisposableEffect("abc") {
        onDispose {
            dialogController.dismiss(view)
        }
    }
}

@Composable
fun DialogTitle(
    text: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = text,
        modifier = modifier,
        style = EloTheme.typography.subtitle1
    )
}

@Composable
fun DialogMessage(
    text: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = text,
        modifier = modifier,
        style = EloTheme.typography.body2
    )
}

@Composable
fun DialogContent(
    title: String,
    message: String,
    negativeButton: String? = null,
    negativeButtonColor: Color = EloTheme.colors.neutralColor,
    positiveButton: String? = null,
    positiveButtonColor: Color? = null,
    onClick: (isPositive: Boolean) -> Unit
) {
    // A button slot exists only when its label is non-null. For example, with both labels null,
    // both slots stay null and the slot overload draws no button row or its 30dp gap.
    val negativeButtonComposable: (@Composable () -> Unit)? = if (negativeButton != null)
    {
        {
            EloTextButton(
                onClick = { onClick(false) },
                text = negativeButton,
                color = negativeButtonColor
            )
        }
    }
    else
    {
        null
    }

    val positiveButtonComposable: (@Composable () -> Unit)? = if (positiveButton != null)
    {
        {
            // When positiveButtonColor is null, the theme's secondaryColor is read at composition
            // time.
            EloTextButton(
                onClick = { onClick(true) },
                text = positiveButton,
                color = positiveButtonColor ?: EloTheme.colors.secondaryColor
            )
        }
    }
    else
    {
        null
    }

    // Passes the resolved slots to the slot-based overload, which does all the layout.
    DialogContent(
        title = { DialogTitle(title) },
        message = { DialogMessage(message) },
        negativeButton = negativeButtonComposable,
        positiveButton = positiveButtonComposable
    )
}

@Composable
fun DialogContent(
    title: @Composable () -> Unit,
    message: @Composable () -> Unit,
    negativeButton: (@Composable () -> Unit)? = null,
    positiveButton: (@Composable () -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(EloDialogDefaults.contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        title()

        Box(
            modifier = Modifier.padding(top = 15.dp),
            contentAlignment = Alignment.TopStart
        ) {
            message()
        }

        // The row is drawn only if at least one button is present. It is pushed to the end edge,
        // with the negative button placed before the positive one.
        if (negativeButton != null || positiveButton != null)
        {
            Row(
                modifier = Modifier
                    .padding(top = 30.dp)
                    .align(Alignment.End),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                negativeButton?.invoke()
                positiveButton?.invoke()
            }
        }
    }
}

 /**
  * Differs from the overload above by taking a single free-form buttons slot with a 20dp gap. It
  * also provides contentColor as LocalContentColor, so Text inside it without an explicit colour
  * uses that colour.
  */
 @Composable
fun DialogContent(
    title: @Composable () -> Unit,
    message: @Composable () -> Unit,
    buttons: (@Composable () -> Unit)? = null
) {
    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(EloDialogDefaults.contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            title()

            Box(
                modifier = Modifier.padding(top = 15.dp),
                contentAlignment = Alignment.TopStart
            ) {
                message()
            }

            buttons?.let {
                Box(
                    modifier = Modifier.padding(top = 20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    it()
                }
            }
        }
    }

}

@Composable
fun GenericErrorDialog(onDismissRequest: () -> Unit)
{
    // The OK button ignores the isPositive flag and calls the same onDismissRequest that the
    // controller receives for dismissal.
    EloDialog(onDismissRequest = onDismissRequest) {
        DialogContent(
            title = stringResource(R.string.dialog_title_error),
            message = stringResource(R.string.dialog_generic_error_message),
            positiveButton = stringResource(R.string.button_label_ok),
            onClick = { onDismissRequest() }
        )
    }
}
