package com.obledex.app.core.business.group

// Return true if group is a Game, Public or News group. Else, return false.
fun Group.isPublic(): Boolean {
    // An Unknown type is never public, whatever name it carries.
    return type == GroupType.Game || type == GroupType.Public || type == GroupType.News
}
