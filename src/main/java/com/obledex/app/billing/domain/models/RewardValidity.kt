/*
 * Says whether a reward applies once or daily; Unknown keeps any other name as given.
 */
package com.obledex.app.billing.domain.models

import com.obledex.app.core.json.EnumClass

sealed class RewardValidity(override val name: String) : EnumClass {
    object Once : RewardValidity("Once")
    object Daily : RewardValidity("Daily")
    class Unknown(name: String) : RewardValidity(name)
}
