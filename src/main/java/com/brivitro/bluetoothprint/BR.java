/*
 * Integer ids for bindable variables: 0 for all, 1 for viewModel.
 */
package com.brivitro.bluetoothprint;

public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;
}
