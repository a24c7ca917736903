/*
 * The two device-search states, start and finish, sent to SearchListener.
 */
package com.brivitro.ble.print.listener;

public enum SearchState {
    START,
    FINISH,
}
