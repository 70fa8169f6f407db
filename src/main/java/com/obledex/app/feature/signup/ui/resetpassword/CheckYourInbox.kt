/*
 * Renders a check-your-inbox message for the given email address: a title, a mail-sent image, the
 * address with an explanatory caption, instruction text and a close button. The content is stacked
 * from the top and centered horizontally. The caller supplies the address to display and the
 * onClose callback that is handed to the button.
 */
package com.obledex.app.feature.signup.ui.resetpassword

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.feature.signup.R

@Composable
fun CheckYourInbox(
    emailAddress: String,
    onClose: () -> Unit,
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Chained paddings add up, giving 12dp above and 24dp on each side.
        Text(
            text = stringResource(id = R.string.check_your_inbox_title),
            modifier = Modifier
                .padding(top = 12.dp)
                .padding(horizontal = 24.dp),
            style = typography.subtitle1,
            textAlign = TextAlign.Center
        )
        // Padding is applied before aspectRatio, so the 2:1 ratio applies to the inner area; for
        // example, 360dp of width leaves 330dp, which gives an image 165dp tall.
        EloImage(
            EloEmptyStateUris.mailSent,
            modifier = Modifier
                .fillMaxWidth()
                .padding(15.dp)
                .aspectRatio(2f)
        )
        Text(
            text = emailAddress,
            modifier = Modifier
                .padding(horizontal = 24.dp),
            style = typography.subtitle1,
            textAlign = TextAlign.Center
        )
        Text(
            text = stringResource(id = R.string.check_your_inbox_email_address_info),
            modifier = Modifier
                .padding(horizontal = 24.dp),
            color = colors.neutralDarkColor,
            style = typography.caption,
            textAlign = TextAlign.Center
        )

        // Unlike the texts above, this one sets no textAlign, so the paragraph uses the default
        // start alignment.
        Text(
            text = stringResource(id = R.string.check_your_inbox_text),
            modifier = Modifier
                .padding(top = 20.dp)
                .padding(horizontal = 24.dp),
            style = typography.body2
        )
        // Modifier.align(End) overrides the column's center alignment and places the button at the
        // trailing edge.
        EloTextButton(
            onClose,
            stringResource(id = com.obledex.app.ui.foundation.R.string.button_label_close),
            color = colors.secondaryColor,
            modifier = Modifier.align(alignment = Alignment.End).padding(start = 0.dp, top = 12.dp, end = 12.dp, bottom = 6.dp)
        )
    }
}
