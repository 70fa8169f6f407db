/*
 * After a successful role change, keeps the loaded profile and only clears busy.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

internal fun changeRoleSuccessState(loaded: GroupProfileState.Loaded) = loaded.copy(busy = null)
