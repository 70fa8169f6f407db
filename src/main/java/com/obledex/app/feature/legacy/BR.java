/*
 * Integer ids of this module's data-binding variables; _all, zero, stands for every variable.
 */
package com.obledex.app.feature.legacy;

public class BR {
  public static final int _all = 0;

  public static final int active = 401;

  public static final int icon = 402;

  public static final int label = 403;

  public static final int notificationCount = 404;

  public static final int viewModel = 1;
}
