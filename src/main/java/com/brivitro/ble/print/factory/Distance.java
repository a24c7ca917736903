/*
 * Holds three start heights filled in by TopDistanceSupport.
 */
package com.brivitro.ble.print.factory;

public class Distance {
    public int first;
    public int second;
    public int third;
}
