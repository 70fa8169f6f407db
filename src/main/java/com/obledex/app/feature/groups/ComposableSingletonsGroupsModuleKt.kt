/*
 * Holds eleven composable lambdas in one object, and each one renders a single groups screen by
 * calling its composable with no arguments. Each lambda is created once and stored in a val, so
 * every read returns the same function instance.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable
import com.obledex.app.feature.groups.ui.addmembers.ui.GroupAddMembers
import com.obledex.app.feature.groups.ui.changelanguage.ui.ChangeGroupLanguage
import com.obledex.app.feature.groups.ui.chat.ui.GroupChat
import com.obledex.app.feature.groups.ui.create.ui.CreateGroup
import com.obledex.app.feature.groups.ui.hearts.Hearts
import com.obledex.app.feature.groups.ui.main.ui.Groups
import com.obledex.app.feature.groups.ui.profile.ui.GroupProfile
import com.obledex.app.feature.groups.ui.publicroom.PublicRoom
import com.obledex.app.feature.groups.ui.publicrooms.PublicRooms
import com.obledex.app.feature.groups.ui.settings.GroupSettings
import com.obledex.app.feature.groups.ui.update.ui.UpdateGroup

// Shared composable lambdas for the screens of the groups module.
object ComposableSingletonsGroupsModuleKt {
    /**
     * Being internal, these values are readable only within this module; none passes parameters,
     * so every screen starts from its own defaults.
     */
    internal val `lambda$-1457406289`: @Composable () -> Unit = { PublicRooms() }

    internal val `lambda$-1112490544`: @Composable () -> Unit = { GroupSettings() }

    internal val `lambda$-767574799`: @Composable () -> Unit = { Hearts() }

    internal val `lambda$-422659054`: @Composable () -> Unit = { Groups() }

    internal val `lambda$-77743309`: @Composable () -> Unit = { ChangeGroupLanguage() }

    internal val `lambda$267172436`: @Composable () -> Unit = { UpdateGroup() }

    internal val `lambda$612088181`: @Composable () -> Unit = { CreateGroup() }

    internal val `lambda$957003926`: @Composable () -> Unit = { GroupAddMembers() }

    internal val `lambda$1301919671`: @Composable () -> Unit = { GroupProfile() }

    internal val `lambda$1646835416`: @Composable () -> Unit = { GroupChat() }

    /**
     * This one calls PublicRoom, not the PublicRooms of the first entry; the names differ by one
     * letter, so pick carefully.
     */
    internal val `lambda$366153809`: @Composable () -> Unit = { PublicRoom() }
}
