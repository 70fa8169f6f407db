/*
 * Declares an interface with no members, usable only as a marker on types.
 */
package com.obledex.app.core.session.api

interface SerializeNulls
