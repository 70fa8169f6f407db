package com.obledex.app.feature.shop.ui.offer

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.feature.shop.ui.common.LocalShopColors
import com.obledex.app.ui.assets.R

// Close icon content for the offer's icon button, tinted with the shop content color.
internal val closeIconLambda: @Composable BoxScope.() -> Unit = {
    Icon(
        painter = painterResource(R.drawable.icon_close),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = LocalShopColors.current.contentColor,
    )
}
