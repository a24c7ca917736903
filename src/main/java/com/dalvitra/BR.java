/*
 * Integer identifiers for bindable properties: _all is 0 and viewModel is 1.
 */
package com.dalvitra;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
