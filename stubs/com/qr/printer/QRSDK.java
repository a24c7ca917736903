// Stand-in for the QR printer SDK's licence check (vendor library, not served): refuses every printer.
package com.qr.printer;

/**
 * The vendor's check of supported printers stays in force: no printer passes it, so only QR
 * printers that pass QrPrinter's own identity check (names holding 380) connect.
 */
public class QRSDK {

    public static boolean CheckPrinter(String printerName) {
        return false;
    }

    /**
     * Challenge (values 0 to 3) and expected answer (values 4 to 7); with no vendor key every value
     * is 0, which no printer answers.
     */
    public static int[] CheckValidPrinter(int validCode) {
        return new int[8];
    }
}
