/*
 * Renders the attachment section of the bug report screen: a title above a row of three fixed
 * square slots filled from state.screenshots by position. An empty slot shows an add placeholder,
 * and tapping it sends AttachScreenshot; a filled slot shows the image with a close badge, and
 * tapping it sends RemoveScreenshot with that slot's index. The composable keeps no state of its
 * own, so a slot changes only after the view model updates the loaded state and this recomposes.
 */
package com.obledex.app.feature.bugreport.ui.bugreport

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.bugreport.R

@Composable
fun BugreportAttachment(
    state: BugreportViewModel.State.Loaded,
    modifier: Modifier = Modifier,
    onEvent: (BugreportViewModel.Event) -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
    ) {
        Text(
            text = stringResource(id = R.string.bugreport_attachment_title),
            style = EloTheme.typography.button
        )

        Row(
            modifier = Modifier.padding(start = 10.dp, top = 12.dp, end = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The slot count is fixed at three whatever the list size: getOrNull yields null past
            // the end, so a list of one screenshot fills slot 0 and leaves slots 1 and 2 as add
            // placeholders, and any entry after the third is not shown.
            for (i in 0 until 3) {
                val screenshout: Uri? = state.screenshots.getOrNull(i)
                // The outer Box is unclipped, so the close badge drawn in it can stick out past
                // the clipped tile's corner.
                Box {
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(EloShapes.badge)
                            .clickable {
                                // The tapped index is passed as is, so after a removal the slots
                                // are refilled by position from the updated list on the next
                                // recomposition.
                                onEvent(
                                    if (screenshout == null) BugreportViewModel.Event.AttachScreenshot
                                    else BugreportViewModel.Event.RemoveScreenshot(i)
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // Empty slot: a 0.4 alpha tint fills the 64dp tile behind a centered 36dp
                        // add icon.
                        if (screenshout == null) {
                            Spacer(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(color = EloTheme.colors.neutralLightColor.copy(alpha = 0.4f))
                            )
                            Icon(
                                painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_add),
                                contentDescription = null,
                                modifier = Modifier.size(36.dp),
                                tint = EloTheme.colors.neutralColor
                            )
                        } else {
                            // Crop fills the square tile, trimming the edges of screenshots that
                            // are not square.
                            EloImage(
                                data = screenshout,
                                modifier = Modifier.fillMaxSize(),
                                alignment = Alignment.Center,
                                contentScale = ContentScale.Crop
                            )
                        }
                    }

                    if (screenshout != null) {
                        // Offsetting 3dp right and 3dp up puts the 20dp circular badge partly
                        // outside the tile's top-end corner.
                        Icon(
                            painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_close),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(x = 3.dp, y = (-3).dp)
                                .size(20.dp)
                                .background(
                                    color = EloTheme.colors.contentColor,
                                    shape = CircleShape
                                ),
                            tint = EloTheme.colors.baseColor
                        )
                    }
                }
            }
        }
    }
}
