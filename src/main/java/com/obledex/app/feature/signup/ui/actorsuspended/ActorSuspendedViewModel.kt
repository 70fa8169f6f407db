/*
 * Declares ActorSuspendedViewModel as an empty class with no members or behaviour.
 */
package com.obledex.app.feature.signup.ui.actorsuspended

class ActorSuspendedViewModel
