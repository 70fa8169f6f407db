/*
 * Draws one start-match tile: the game package's icon, masked to a drawable shape, with a small
 * circular button pinned over the icon's bottom-end corner and colored from the package's
 * background and text colors. Nothing is drawn when the item has no game package. The button has
 * no content and an empty click handler, so it works only as a colored badge.
 */
package com.obledex.app.screens.games.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.coil.MaskTransformation
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.model.StartMatchItem

@Composable
fun StartMatchItemView(item: StartMatchItem) {
    // This early return means the item.gamePackage reads below run only when it is non-null.
    if (item.gamePackage == null) return
    // The context is read here because MaskTransformation takes it along with the shape drawable.
    val context = LocalContext.current
    ConstraintLayout(modifier = Modifier.padding(top = 6.dp, bottom = 6.dp)) {
        val (imageRef, button) = createRefs()
        EloImage(
            imageUrl = item.gamePackage.iconUrl,
            modifier = Modifier.constrainAs(imageRef) {
                // Linking all four sides centers the icon inside the layout.
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                bottom.linkTo(parent.bottom)
            },
            contentDescription = null,
            transformations = {
                transformations(MaskTransformation(R.drawable.shape_game, context))
            }
        )
        Button(
            modifier = Modifier
                .constrainAs(button) {
                    // Matching the icon's end and bottom places the 36 dp button over its
                    // bottom-end corner, and the 3 dp border in the theme base color sets it apart
                    // from the icon.
                    end.linkTo(imageRef.end)
                    bottom.linkTo(imageRef.bottom)
                }
                .size(36.dp, 36.dp),
            elevation = null,
            shape = CircleShape,
            border = BorderStroke(
                width = 3.dp,
                color = EloTheme.colors.baseColor
            ),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color(item.gamePackage.backgroundColor),
                contentColor = Color(item.gamePackage.textColor),
            ),
            onClick = {},
        ) {}
    }
}
