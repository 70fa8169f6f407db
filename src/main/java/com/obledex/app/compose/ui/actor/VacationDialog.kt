/*
 * Shows a dialog for a user whose status is Vacation, with a banner image, a badged avatar, an
 * optional title, two lines of text and one button. rememberVacationDialog owns a Boolean flag
 * that starts false and returns it, so the caller opens the dialog by setting it true. The dialog
 * renders only while that flag is true and the user is non-null with Vacation status. Its button
 * handler clears the flag and then runs the caller's onClick. VacationDialogContent holds no state
 * of its own and can also be used on its own, with busy driving the button spinner.
 */
package com.obledex.app.compose.ui.actor

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserTitle
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.business.user.UserTitle
import com.obledex.app.ui.assets.AssetUris
import com.obledex.app.ui.assets.R

/**
 * Setting the returned flag to true for a user who is not on vacation draws nothing, but the flag
 * stays true until the user id or status key changes; for example, a Vacation user with show =
 * true whose status changes to another value gets a new flag reset to false.
 */
@Composable
fun rememberVacationDialog(
    user: User?,
    title: UserTitle?,
    headline: String,
    subline: String,
    button: String,
    onClick: () -> Unit = {}
): MutableState<Boolean> {
    // Reset whenever the user or their status changes
    val show = remember(user?.userId, user?.status) { mutableStateOf(false) }

    // Both checks are needed because the flag alone does not know whether the user is currently on
    // vacation.
    if (user != null && user.status == UserStatus.Vacation) {
        if (show.value) {
            // The empty onDismissRequest means dismiss requests raised by the dialog change
            // nothing here, so the flag is cleared only through the button handler built below.
            EloDialog(onDismissRequest = {}) {
                // Hide the dialog before forwarding the click
                val onDismiss = remember(show, onClick) {
                    { show.value = false; onClick() }
                }
                // The remembered handler is keyed on onClick, so a caller passing a new lambda
                // gets a rebuilt handler instead of a stale one.
                VacationDialogContent(user, title, headline, subline, button, onDismiss)
            }
        }
    }

    return show
}

@Composable
fun VacationDialogContent(
    user: User,
    title: UserTitle?,
    headline: String,
    subline: String,
    button: String,
    onClick: () -> Unit,
    busy: Boolean = false
) {
    val colors = EloTheme.colors
    val context = LocalContext.current
    // The image request is rebuilt on every composition from the current context and
    // center-cropped to fit the 52dp banner strip.
    val request = ImageRequest.Builder(context)
        .data(AssetUris.headers.holiday)
        .transformations(CropTransformation.CENTER_CROP)
        .build()

    // The Box stacks the Column over the banner, so the avatar, starting 4dp from the top and 90dp
    // tall, overlaps the 52dp image and extends below it.
    Box {
        Image(
            painter = rememberAsyncImagePainter(model = request),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .padding(top = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                Avatar(
                    user.avatarURL,
                    modifier = Modifier.size(90.dp)
                ) {
                    // The badge is a 27dp circle filled with baseColor in the avatar's top-end
                    // corner, and its 4dp inner padding leaves 19dp for the icon.
                    Icon(
                        painterResource(R.drawable.icon_vacation),
                        null,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .size(27.dp)
                            .background(colors.baseColor, CircleShape)
                            .padding(4.dp),
                        tint = colors.contentColor
                    )
                }
                // The title is drawn only when non-null, pinned over the avatar's bottom edge and
                // measured at its natural width instead of the avatar's 90dp.
                title?.let {
                    UserTitle(
                        it,
                        textStyle = EloTheme.typography.button,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .requiredWidth(IntrinsicSize.Max)
                            .height(26.dp)
                    )
                }
            }

            Text(
                headline,
                modifier = Modifier
                    .padding(top = 12.dp),
                color = colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1,
            )
            // No textAlign is set here, so wrapped lines of the subline keep the default
            // alignment, while the column still centers the text block.
            Text(
                subline,
                modifier = Modifier
                    .padding(top = 12.dp),
                color = colors.neutralDarkColor,
                style = EloTheme.typography.body2,
            )

            // When reached through rememberVacationDialog, onClick hides the dialog before running
            // the caller's action, and busy only switches the spinner on.
            EloButton(
                text = button,
                onClick = onClick,
                modifier = Modifier
                    .padding(top = 20.dp, bottom = 24.dp),
                spinning = busy
            )
        }
    }
}
