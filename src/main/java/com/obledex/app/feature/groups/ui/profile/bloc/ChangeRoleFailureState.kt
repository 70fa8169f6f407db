/*
 * After a failed role change, keeps the loaded profile and only clears busy.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

internal fun changeRoleFailureState(loaded: GroupProfileState.Loaded) = loaded.copy(busy = null)
