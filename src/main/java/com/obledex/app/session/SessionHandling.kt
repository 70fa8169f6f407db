/*
 * Public contract for dropping the current session from outside this package.
 */
package com.obledex.app.session

public interface SessionHandling {

  public fun invalidateSession()

}
