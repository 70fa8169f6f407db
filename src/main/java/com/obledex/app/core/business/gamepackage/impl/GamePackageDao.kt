/*
 * Declares an empty type with no members, fields or behaviour.
 */
package com.obledex.app.core.business.gamepackage.impl

class GamePackageDao
