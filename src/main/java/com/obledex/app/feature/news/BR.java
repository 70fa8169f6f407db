/*
 * Data-binding variable ids of this module: _all and viewModel.
 */
package com.obledex.app.feature.news;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
