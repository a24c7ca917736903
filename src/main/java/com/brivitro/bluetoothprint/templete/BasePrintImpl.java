package com.brivitro.bluetoothprint.templete;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brivitro.ble.print.listener.PrintResultListener;
import com.brivitro.bluetoothprint.R;
import com.brivitro.bluetoothprint.printcenter.PrinterType;
import com.brivitro.printer.listener.PrintListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Three-part sheet: print() lays out the page, draws each part's lines, texts and bitmaps on the
 * template's printer, prints, and reports a string resource id with the item's index.
 */
public abstract class BasePrintImpl<T> extends PrintTemplate<T> {
    protected static final int FONT_32 = 32;

    protected int pageWidth;
    protected int pageHeight;
    // Start rows (8 dots each) of the three parts; subclasses set them per printer model.
    protected int firstPagerHeight = 0;
    protected int secondPagerHeight = 100;
    protected int thirdPagerHeight = 150;

    protected T printInfo;

    public BasePrintImpl(Context context) {
        super(context);
    }

    @Override
    public void print(T t, int overTime, final PrintResultListener printListener, final int status) {
        printInfo = t;
        getPrinter().setPageSize(pageWidth, pageHeight);
        printFirstPagerLine();
        printFirstPagerText();
        printFirstPagerBitmap();
        printSecondPagerLine();
        printSecondPagerText();
        printSecondPagerBitmap();
        printThirdPagerLine();
        printThirdPagerText();
        printThirdPagerBitmap();
        getPrinter().print(new PrintListener() {
            @Override
            public void onSuccess() {
                printListener.onResult(true, R.string.print_succ, status);
            }

            @Override
            public void onError(int code, String message) {
                printListener.onResult(false, errorMessage(code), status);
            }
        }, overTime);
    }

    /**
     * The text for a driver's error code (PrinterType codes).
     */
    private static int errorMessage(int code) {
        switch (code) {
            case PrinterType.ERROR_DISCONNECT:
                return R.string.print_status_connect_break;
            case PrinterType.ERROR_OPENED_LID:
                return R.string.print_status_body_open;
            case PrinterType.ERROR_LACK_PAPER:
                return R.string.print_status_need_paper;
            case PrinterType.ERROR_SUPERHEAT:
                return R.string.print_status_hot;
            case PrinterType.ERROR_LOW_BATTERY:
                return R.string.print_status_battery_low;
            default:
                return R.string.print_status_unknown_error;
        }
    }

    @Override
    public void printFirstPagerText() {
    }

    public void printFirstPagerBitmap() {
    }

    public void printSecondPagerBitmap() {
    }

    public void printThirdPagerBitmap() {
    }

    /**
     * Renders text black on white, one line as high as the font; for texts the printer's own fonts
     * can't show.
     */
    public Bitmap getBitmapfromText(int textSize, String text, boolean isBold) {
        String line = text == null ? "" : text;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(isBold);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(line)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(line, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * Draws text as bitmaps of lineHeight characters a line, each line fontSize + 4 dots below
     * the last.
     */
    public void drawBitmapLineFeed(int x, int y, int fontSize, int lineHeight, String string, boolean isBold) {
        for (int start = 0; start < string.length(); start += lineHeight) {
            String line = string.substring(start, Math.min(string.length(), start + lineHeight));
            getPrinter().drawBitmap(x, y, getBitmapfromText(fontSize, line, isBold));
            y += fontSize + 4;
        }
    }

    /**
     * Thousands separated by commas, at most two decimals: 1234567.5 gives "1,234,567.5".
     */
    public String formatTosepara(double data) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(data);
    }

    /**
     * The bill code in groups of four for reading under its barcode: "781234567890" gives
     * "7812 3456 7890".
     */
    public String addSpace2Barcode2(String code) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                builder.append(' ');
            }
            builder.append(code.charAt(i));
        }
        return builder.toString();
    }

    /**
     * CJK ideographs and the full-width punctuation printed as wide as them.
     */
    public boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
