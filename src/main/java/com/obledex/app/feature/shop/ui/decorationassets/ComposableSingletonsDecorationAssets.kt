/*
 * Holds two stored composable lambdas, each taking a list of items and a maximum line span and
 * passing both unchanged to DecorationAssetsRow, so one instance can be reused rather than a new
 * lambda being built each time.
 */
package com.obledex.app.feature.shop.ui.decorationassets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

import com.obledex.app.compose.ui.lazylist.ItemContent

/**
 * The cast back to the function type is unchecked, which this suppression covers.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsDecorationAssetsKt {
    val `lambda$75880936`: @Composable (List<ItemContent>, Int) -> Unit =
        composableLambdaInstance(75880936, false, @Composable { items: List<ItemContent>, maxLineSpan: Int ->
            DecorationAssetsRow(items, maxLineSpan)
        }) as @Composable (List<ItemContent>, Int) -> Unit
    val `lambda$-75011955`: @Composable (List<ItemContent>, Int) -> Unit =
        composableLambdaInstance(-75011955, false, @Composable { items: List<ItemContent>, maxLineSpan: Int ->
            DecorationAssetsRow(items, maxLineSpan)
        }) as @Composable (List<ItemContent>, Int) -> Unit
}
