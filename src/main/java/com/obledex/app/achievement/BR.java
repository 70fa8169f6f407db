/*
 * Integer ids for data binding properties: all properties and viewModel.
 */
package com.obledex.app.achievement;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
