/*
 * Holds two list-item composables, each built once as a stored lambda and handed out through a
 * getter. One shows an empty state with the not-found headline and the search image, and the other
 * adds 80 dp of blank height. Each is wrapped by composableLambdaInstance under its own fixed
 * integer key and cast to the item-slot type.
 */
package com.obledex.app.feature.groups.ui.addmembers.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.feature.groups.R

// Shared composable lambdas for the item slots of the add-members list.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsGroupAddMembersViewKt {
    // Empty state shown when the user search has no result.
    private val `lambda$35008893`: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
        35008893,
        false,
        @Composable { _: LazyItemScope ->
            EmptyStateView(
                stringResource(R.string.group_add_members_user_not_found_headline),
                null,
                EloEmptyStateUris.search
            )
            // The LazyItemScope argument is ignored, since the empty state needs nothing from it.
            Unit
        }
    ) as (LazyItemScope, Composer, Int) -> Unit

    // Bottom spacer of the list.
    private val `lambda$_2086349354`: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
        -2086349354,
        false,
        @Composable { _: LazyItemScope ->
            Spacer(modifier = Modifier.height(80.dp))
            // The spacer draws nothing and only adds height.
            Unit
        }
    ) as (LazyItemScope, Composer, Int) -> Unit

    /**
     * Returns the stored instance, so every caller shares one lambda object rather than getting a
     * new one per composition.
     */
    fun `getLambda$_2086349354$groups_release`(): (LazyItemScope, Composer, Int) -> Unit = `lambda$_2086349354`

    /**
     * Same sharing applies to the empty-state lambda.
     */
    fun `getLambda$35008893$groups_release`(): (LazyItemScope, Composer, Int) -> Unit = `lambda$35008893`
}
