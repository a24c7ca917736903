/*
 * Returns three start heights for a printer: the base values 0, 100 and 150, each lowered by an
 * offset chosen from the printer's runtime class. For example, a zkBluetoothPrinter gets -6, 95
 * and 145. Any other printer, including null, keeps 0, 100 and 150.
 */
package com.brivitro.ble.print.factory;

import com.jq.android.jqprinter.ZTO_JQ_Printer;
import com.qr.print.QRPrinter;
import com.brivitro.printer.ZTOPrinter;

import demo_ad_sdk.ZTOPrint;

import ixlavik.cpcl.zkBluetoothPrinter;

public class TopDistanceSupport {

    /**
     * Never assigned, so it keeps the int default of 0, which is why every first value comes out
     * negative.
     */
    private static int FIRST_PAGER_START_HEIGHT;
    private static int SECOND_PAGER_START_HEIGHT = 100;
    private static int THIRD_PAGER_START_HEIGHT = 150;


    public static Distance getDistance(ZTOPrinter printer) {
        Distance distance = new Distance();
        distance.second = SECOND_PAGER_START_HEIGHT;
        distance.third = THIRD_PAGER_START_HEIGHT;

        // The checks are separate ifs, so if an object matched more than one of them, the later
        // assignments would win.
        if (printer instanceof QRPrinter) {
            distance.first = FIRST_PAGER_START_HEIGHT - 4;
            distance.second = SECOND_PAGER_START_HEIGHT -2;
            distance.third = THIRD_PAGER_START_HEIGHT -2;
        }

        if (printer instanceof zkBluetoothPrinter) {
            distance.first = FIRST_PAGER_START_HEIGHT - 6;
            distance.second = SECOND_PAGER_START_HEIGHT - 5;
            distance.third = THIRD_PAGER_START_HEIGHT - 5;
        }

        if (printer instanceof ZTO_JQ_Printer) {
            distance.first = FIRST_PAGER_START_HEIGHT - 5;
            distance.second = SECOND_PAGER_START_HEIGHT -3;
            distance.third = THIRD_PAGER_START_HEIGHT -3;
        }

        if (printer instanceof ZTOPrint) {
            distance.first = FIRST_PAGER_START_HEIGHT - 5;
            distance.second = SECOND_PAGER_START_HEIGHT -4;
            distance.third = THIRD_PAGER_START_HEIGHT -4;
        }

        return distance;
    }

}
