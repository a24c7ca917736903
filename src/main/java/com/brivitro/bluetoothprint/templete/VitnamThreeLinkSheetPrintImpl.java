/*
 * Lays out a three-part waybill on a 576-dot-wide page whose y positions are written as (row +
 * part offset) * 8. setDevice picks the offset for each part from the concrete printer class, and
 * each part then draws lines, text rendered to bitmaps, and printer-native text and barcodes.
 * Amounts, phones, weights and dates go through drawText, often right-aligned with the width
 * estimate from getStringDoatLenght, while addresses and remarks are wrapped by
 * drawBitmapLineFeed. setDevice has to run before any drawing, because the offsets and pageWidth
 * used by every call are set there.
 */
package com.brivitro.bluetoothprint.templete;

import android.content.Context;

import com.jq.android.jqprinter.ZTO_JQ_Printer;
import com.qr.print.QRPrinter;
import com.brivitro.bluetoothprint.templete.data.ThreeLinkSheetData;
import com.brivitro.bluetoothprint.templete.type.PayType;
import com.brivitro.bluetoothprint.templete.utils.DateUtils;
import com.brivitro.bluetoothprint.templete.utils.TimeManager;

import demo_ad_sdk.ZTOPrint;

import ixlavik.cpcl.zkBluetoothPrinter;

public class VitnamThreeLinkSheetPrintImpl extends BasePrintImpl<ThreeLinkSheetData> {

    public VitnamThreeLinkSheetPrintImpl(Context context) {
        super(context);
    }

    @Override
    public void setDevice(PrinterDevice device) {
        super.setDevice(device);
        if (getPrinter() instanceof QRPrinter) {
            firstPagerHeight = -1;
            secondPagerHeight = 98;
            thirdPagerHeight = 148;
        }
        if(getPrinter() instanceof zkBluetoothPrinter){
            firstPagerHeight = -2;
            secondPagerHeight = 95;
            thirdPagerHeight = 146;

        }
        if (getPrinter() instanceof ZTO_JQ_Printer){
            firstPagerHeight = -2;
            secondPagerHeight = 98;
            thirdPagerHeight = 148;
        }

        if (getPrinter() instanceof ZTOPrint){
            firstPagerHeight = -2;
            secondPagerHeight = 95;
            thirdPagerHeight = 146;
        }

        // 576 dots wide and 1584 tall for every printer type; the x = 288 used for vertical
        // dividers is half this width.
        pageWidth = 72 * 8;
        pageHeight = 22 * 72;
    }


    @Override
    public void printFirstPagerLine() {
        //单排线
        getPrinter().drawLine(1, 0, (12 + firstPagerHeight) * 8, pageWidth, (12 + firstPagerHeight) * 8, true);
        getPrinter().drawLine(1, 0, (32 + firstPagerHeight) * 8, pageWidth, (32 + firstPagerHeight) * 8, true);
        getPrinter().drawLine(1, 0, (42 + firstPagerHeight) * 8, pageWidth, (42 + firstPagerHeight) * 8, true);
        getPrinter().drawLine(1, 0, (50 + firstPagerHeight) * 8, pageWidth, (50 + firstPagerHeight) * 8, true);
        getPrinter().drawLine(1, 0, (75 + firstPagerHeight) * 8, pageWidth, (75 + firstPagerHeight) * 8, true);

        // This vertical divider at x = 288 runs from the row-42 line to row 96 and splits the
        // lower first part into left and right columns, e.g. from 320 to 752 when the offset is
        // -2.
        getPrinter().drawLine(1, 288, (42 + firstPagerHeight) * 8, 288, (96 + firstPagerHeight) * 8, true);
    }

    @Override
    public void printFirstPagerBitmap() {
        super.printFirstPagerBitmap();
        // The label starts 30 rows of 8 dots from the right edge, at x = 576 - 240 = 336;
        // printFirstPagerText draws the amount itself at font 48 just below it.
        getPrinter().drawBitmap(pageWidth - 30 * 8, (2 + firstPagerHeight) * 8, getBitmapfromText(24, "Tổng tiền thu:     VND", false));
        //路向
        getPrinter().drawBitmap((pageWidth - getStringDoatLenght(printInfo.getDestination(), 40)) / 2
                , (33 + firstPagerHeight) * 8, getBitmapfromText(40, printInfo.getDestination(), true));
        //小件员
        getPrinter().drawBitmap(16, (45 + firstPagerHeight) * 8, getBitmapfromText(20, printInfo.getPackageCollection(), false));
        //收
        getPrinter().drawBitmap(16, (51 + firstPagerHeight) * 8, getBitmapfromText(16, "NHẬN", false));
        getPrinter().drawBitmap(16, (54 + firstPagerHeight) * 8, getBitmapfromText(16, printInfo.getConsigneeName(), false));
        // The receiver address wraps after 26 units per line at font 20, and each new line is 24
        // dots lower.
        drawBitmapLineFeed(16, (57 + firstPagerHeight) * 8, 20, 26, printInfo.getReceiveAdress(), false);
        //发件人
        getPrinter().drawBitmap((pageWidth / 2) + 16, (51 + firstPagerHeight) * 8, getBitmapfromText(16, "GỬI", false));
        getPrinter().drawBitmap((pageWidth / 2) + 16, (54 + firstPagerHeight) * 8, getBitmapfromText(16, printInfo.getShipperName(), false));
        drawBitmapLineFeed((pageWidth / 2) + 16, (57 + firstPagerHeight) * 8, 20, 26, printInfo.getSenderAdress(), false);

        getPrinter().drawBitmap(16, (76 + firstPagerHeight) * 8, getBitmapfromText(16, "MẶT HÀNG:", false));
        getPrinter().drawBitmap(16 + 88, (76 + firstPagerHeight) * 8, getBitmapfromText(16, printInfo.getPackageType(), false));

        getPrinter().drawBitmap(16, (80 + firstPagerHeight) * 8, getBitmapfromText(16, "TRỌNG LƯỢNG:", false));
        getPrinter().drawBitmap(16, (85 + firstPagerHeight) * 8, getBitmapfromText(16, "PHÍ BẢO HIỂM:", false));
        getPrinter().drawBitmap(16, (90 + firstPagerHeight) * 8, getBitmapfromText(16, "PHƯƠNG THỨC THANH TOÁN:", false));
        //付款类型
        getPrinter().drawBitmap(16 + 16, (94 + firstPagerHeight) * 8, getBitmapfromText(16, printInfo.getPayType(), true));
        //验货与签名
        getPrinter().drawBitmap((pageWidth / 2) + 16, (76 + firstPagerHeight) * 8, getBitmapfromText(16, "NGƯỜI KÝ NHẬN/THỜI GIAN KÝ", false));
        // The mark label is drawn only when isMark is true, on row 91 of the right column.
        if (printInfo.isMark()) {
            getPrinter().drawBitmap((pageWidth / 2) + 16, (91 + firstPagerHeight) * 8, getBitmapfromText(16, "THÁNGĐÃ NGHIỆM THU", true));
        }

        getPrinter().drawBitmap(448, (94 + firstPagerHeight) * 8, getBitmapfromText(16, "NGÀY       THÁNG", false));

    }

    @Override
    public void printFirstPagerText() {
        super.printFirstPagerText();
        PayType payType = PayType.typeOf(printInfo.getPayTypeId());
        // The collected amount is the agent amount, with the fc amount added only for pay type
        // COSTD; it is then right-aligned against pageWidth using the width estimate at font 48.
        double money = printInfo.getDoubleAgentAmount();
        if (payType == PayType.COSTD) {
            money = printInfo.getDoubleAgentAmount() + printInfo.getDoubleFcAmount();
        }
        //金额
        getPrinter().drawText(pageWidth - getStringDoatLenght(formatTosepara(money), 48), (5 + firstPagerHeight) * 8, formatTosepara(money), 48, 0, 1, false, false);
        //条形码
        getPrinter().drawBarCode(2 * 32, (14 + firstPagerHeight) * 8, printInfo.getBillCode(), 0, 0, 4, 90);
        //条形码下面加文字
        getPrinter().drawTextForCenter(0, (25 + firstPagerHeight) * 8, pageWidth, (32 + firstPagerHeight) * 8, addSpace2Barcode2(printInfo.getBillCode()), 48, 1, false, false, true);
        //查验日期
        getPrinter().drawTextForCenter(288, (42 + firstPagerHeight) * 8, pageWidth, (50 + firstPagerHeight) * 8, DateUtils.getSpecHmsDmy(TimeManager.getInstance().getTime()), 20, 0, false, false, true);

        //收件人电话
        getPrinter().drawText(pageWidth / 2 - getStringDoatLenght(printInfo.getConsigneeMobile(), 16) + 16, (51 + firstPagerHeight) * 8, printInfo.getConsigneeMobile(), 16, 0, 0, false, false);
        //寄件人电话
        getPrinter().drawText(pageWidth - getStringDoatLenght(printInfo.getShipperMobile(), 16) + 16, (51 + firstPagerHeight) * 8, printInfo.getShipperMobile(), 16, 0, 0, false, false);
        // The values sit at x = 136 on rows 80 and 85, the same rows as the weight and fee labels
        // that printFirstPagerBitmap draws at x = 16.
        getPrinter().drawText(136, (80 + firstPagerHeight) * 8, printInfo.getChargeWeight() + " KG", 20, 0, 0, false, false);
        getPrinter().drawText(136, (85 + firstPagerHeight) * 8, printInfo.getInsureFee() + " VND", 20, 0, 0, false, false);
    }

    /**
     * 打印第二联
     */
    @Override
    public void printSecondPagerLine() {
        //单排线
        getPrinter().drawLine(1, 0, (17 + secondPagerHeight) * 8, pageWidth, (17 + secondPagerHeight) * 8, true);
        getPrinter().drawLine(1, 0, (40 + secondPagerHeight) * 8, pageWidth, (40 + secondPagerHeight) * 8, true);
        // This line uses thirdPagerHeight with no row offset, so it marks the border between the
        // second and third parts; with QRPrinter it sits at 148 * 8 = 1184.
        getPrinter().drawLine(1, 0, thirdPagerHeight * 8, pageWidth, thirdPagerHeight * 8, true);
        // The vertical divider at x = 288 spans rows 17 to 40 of the second part, between its two
        // horizontal lines.
        getPrinter().drawLine(1, 288, (17 + secondPagerHeight) * 8, 288, (40 + secondPagerHeight) * 8, true);
    }

    @Override
    public void printSecondPagerBitmap() {
        super.printSecondPagerBitmap();

        //寄件人
        getPrinter().drawBitmap(16, (18 + secondPagerHeight) * 8, getBitmapfromText(16, "GỬI", false));
        getPrinter().drawBitmap(16, (21 + secondPagerHeight) * 8, getBitmapfromText(16, printInfo.getShipperName(), false));
        drawBitmapLineFeed(16, (24 + secondPagerHeight) * 8, 20, 26, printInfo.getSenderAdress(), false);

        //商品明细
        getPrinter().drawBitmap((pageWidth / 2) + 16, (18 + secondPagerHeight) * 8, getBitmapfromText(16, "MẶT HÀNG:", false));
        getPrinter().drawBitmap((pageWidth / 2) + 88 + 16, (18 + secondPagerHeight) * 8, getBitmapfromText(16, printInfo.getPackageType(), false));


        //重量
        getPrinter().drawBitmap((pageWidth / 2) + 16, (22 + secondPagerHeight) * 8, getBitmapfromText(16, "TRỌNG LƯỢNG:", false));
        //保险费
        getPrinter().drawBitmap((pageWidth / 2) + 16, (26 + secondPagerHeight) * 8, getBitmapfromText(16, "PHÍ BẢO HIỂM:", false));

        getPrinter().drawBitmap((pageWidth / 2) + 16, (30 + secondPagerHeight) * 8, getBitmapfromText(16, "PHƯƠNG THỨC THANH TOÁN:", false));
        //付款类型
        getPrinter().drawBitmap((pageWidth / 2) + 32, (34 + secondPagerHeight) * 8, getBitmapfromText(16, printInfo.getPayType(), true));

        //GHI CHÚ：
        getPrinter().drawBitmap(16, (41 + secondPagerHeight) * 8, getBitmapfromText(16, "GHI CHÚ：", false));
        // The remark wraps more loosely than the addresses, at 65 units per line with font 16.
        drawBitmapLineFeed(16, (44 + secondPagerHeight) * 8, 16, 65, printInfo.getRemark(), false);
    }

    @Override
    public void printSecondPagerText() {
        //条形码
        getPrinter().drawBarCode(320, (5 + secondPagerHeight) * 8, printInfo.getBillCode(), 0, 0, 2, 55);
        //条形码下面加文字
        getPrinter().drawTextForCenter(280, (13 + secondPagerHeight) * 8, pageWidth, (17 + secondPagerHeight) * 8, addSpace2Barcode2(printInfo.getBillCode()), 24, 0, false, false, true);
        //电话
        getPrinter().drawText(pageWidth / 2 - getStringDoatLenght(printInfo.getShipperMobile(), 16) + 16, (18 + secondPagerHeight) * 8, printInfo.getShipperMobile(), 16, 0, 0, false, false);

        // x = 288 + 136 = 424 puts the values in the right column, on the same rows 22 and 26 as
        // their labels.
        getPrinter().drawText((pageWidth / 2) + 80 + 56, (22 + secondPagerHeight) * 8, printInfo.getChargeWeight() + " KG", 20, 0, 0, false, false);
        getPrinter().drawText((pageWidth / 2) + 80 + 56, (26 + secondPagerHeight) * 8, printInfo.getInsureFee() + " VND", 20, 0, 0, false, false);

        //查验日期
        getPrinter().drawText(pageWidth - getStringDoatLenght(DateUtils.getSpecHmsDmy(TimeManager.getInstance().getTime()), 16), (38 + secondPagerHeight) * 8, DateUtils.getSpecHmsDmy(TimeManager.getInstance().getTime()), 16, 0, 0, false, false);

    }

    @Override
    public void printThirdPagerLine() {

        //单排线
        getPrinter().drawLine(1, 0, (15 + thirdPagerHeight) * 8, pageWidth, (15 + thirdPagerHeight) * 8, true);
        getPrinter().drawLine(1, 0, (40 + thirdPagerHeight) * 8, pageWidth, (40 + thirdPagerHeight) * 8, true);
        // This divider uses pageWidth / 2, which equals the fixed 288 used by the other parts.
        getPrinter().drawLine(1, pageWidth / 2, (15 + thirdPagerHeight) * 8, pageWidth / 2, (40 + thirdPagerHeight) * 8, true);
    }

    @Override
    public void printThirdPagerBitmap() {
        super.printThirdPagerBitmap();
        //收件人
        getPrinter().drawBitmap(16, (16 + thirdPagerHeight) * 8, getBitmapfromText(16, "NHẬN", false));
        getPrinter().drawBitmap(16, (20 + thirdPagerHeight) * 8, getBitmapfromText(16, printInfo.getConsigneeName(), false));
        // The third part wraps the receiver address with the same 26-unit limit and font 20 as the
        // first part.
        drawBitmapLineFeed(16, (24 + thirdPagerHeight) * 8, 20, 26, printInfo.getReceiveAdress(), false);

        //商品
        getPrinter().drawBitmap(pageWidth / 2 + 16, (16 + thirdPagerHeight) * 8, getBitmapfromText(16, "MẶT HÀNG:", false));
        getPrinter().drawBitmap(pageWidth / 2 + 16 + 88, (16 + thirdPagerHeight) * 8, getBitmapfromText(16, printInfo.getPackageType(), false));

        getPrinter().drawBitmap(pageWidth / 2 + 16, (20 + thirdPagerHeight) * 8, getBitmapfromText(16, "TRỌNG LƯỢNG:", false));
        getPrinter().drawBitmap(pageWidth / 2 + 16, (24 + thirdPagerHeight) * 8, getBitmapfromText(16, "PHÍ BẢO HIỂM:", false));
        getPrinter().drawBitmap(pageWidth / 2 + 16, (28 + thirdPagerHeight) * 8, getBitmapfromText(16, "PHƯƠNG THỨC THANH TOÁN:", false));
        //付款类型
        getPrinter().drawBitmap(pageWidth / 2 + 16 + 16, (32 + thirdPagerHeight) * 8, getBitmapfromText(16, printInfo.getPayType(), true));

        //订单信息
        getPrinter().drawBitmap(pageWidth / 2 - 16 * 2, (12 + thirdPagerHeight) * 8, getBitmapfromText(16, "Đơn hàng：" + printInfo.getOrderNo(), false));

        //签收时间
        getPrinter().drawBitmap(35 * 8, (41 + thirdPagerHeight) * 8, getBitmapfromText(12, "NHÂN VIÊN GIAO HÀNG KÝ TÊN/THỜI GIAN KÝ TÊN", false));

        getPrinter().drawBitmap(48 * 8, (47 + thirdPagerHeight) * 8, getBitmapfromText(14, "NGÀY             THÁNG", false));

    }

    @Override
    public void printThirdPagerText() {

        //条形码
        getPrinter().drawBarCode(32, (3 + thirdPagerHeight) * 8, printInfo.getBillCode(), 0, 0, 2, 50);
        //条形码下面加文字
        getPrinter().drawTextForCenter(0, (8 + thirdPagerHeight) * 8, pageWidth / 2, (13 + thirdPagerHeight) * 8, addSpace2Barcode2(printInfo.getBillCode()), 20, 0, false, false, true);

        //收件人电话
        getPrinter().drawText(pageWidth / 2 - getStringDoatLenght(printInfo.getConsigneeMobile(), 16) + 16, (16 + thirdPagerHeight) * 8, printInfo.getConsigneeMobile(), 16, 0, 0, false, false);
        //商品信息
        getPrinter().drawText(pageWidth / 2 + 136, (20 + thirdPagerHeight) * 8, printInfo.getChargeWeight() + " KG", 20, 0, 0, false, false);
        getPrinter().drawText(pageWidth / 2 + 136, (24 + thirdPagerHeight) * 8, printInfo.getInsureFee() + " VND", 20, 0, 0, false, false);

        // The date is right-aligned the same way as in the second part, but on row 37 of the third
        // part.
        getPrinter().drawText(pageWidth - getStringDoatLenght(DateUtils.getSpecHmsDmy(TimeManager.getInstance().getTime()), 16), (37 + thirdPagerHeight) * 8, DateUtils.getSpecHmsDmy(TimeManager.getInstance().getTime()), 16, 0, 0, false, false);
    }

    /**
     * Estimates the printed width in dots. A character that isChinese accepts counts as fontSize,
     * ASCII letters, digits and spaces count as half, any other character counts as a third, and a
     * fixed 32 is added. Example: a 10-digit phone at font 16 gives 10 * 16 / 2 + 32 = 112, so the
     * first part's shipper phone starts at 576 - 112 + 16 = 480.
     */
    protected int getStringDoatLenght(String string, int fontSize) {
        if (string == null || string.equals("")) {
            // Null or empty returns pageWidth, so a right-aligned x of pageWidth - width becomes
            // 0, and a centred x of (pageWidth - width) / 2 becomes 0 as well.
            return pageWidth;
        }
        int engCount = 0, chCount = 0, digCount = 0, spaceCount = 0, charCount = 0;
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);

            //判断是否为字母
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                engCount++;
            }
            //判断是否数字
            else if (c >= '0' && c <= '9') {
                digCount++;
            }
            //判断是否为空格
            else if (c == ' ') {
                spaceCount++;
            }
            //判断是否为汉字
            else if (isChinese(c)) {
                chCount++;
            } else {
                charCount++;
            }
        }
        // Each group is multiplied before it is divided, so rounding happens per group: three
        // other characters at font 16 give 48 / 3 = 16, and one gives 5.
        return chCount * fontSize + (engCount + spaceCount + digCount) * fontSize / 2 + charCount * fontSize / 3 + 32;
    }

    /**
     * Wraps text by counted units, not pixels: lineHeight is the unit limit per line, and a
     * character that isChinese accepts costs 2 while any other costs 1. When the count reaches the
     * limit, the buffered line is drawn and the next one starts fontSize + 4 dots lower. Example:
     * 60 plain characters with limit 26 at font 20 print 26, 26 and 8 characters at y, y + 24 and
     * y + 48.
     */
    public void drawBitmapLineFeed(int x, final int y, int fontSize, int lineHeight, String string, boolean isBold) {
        StringBuilder builder = new StringBuilder();
        int realLineHeight = 0;
        int newLineY = y;

        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (isChinese(c)) {
                realLineHeight += 2;
            } else {
                realLineHeight++;
            }
            builder.append(c);
            // The >= test means a 2-unit character that moves the count from 25 to 27 still ends
            // the line, so a line can go one unit over the limit.
            if (realLineHeight >= lineHeight) {
                getPrinter().drawBitmap(x, newLineY, getBitmapfromText(fontSize, builder.toString(), isBold));
                newLineY += (fontSize + 4);
                builder.delete(0, builder.length());
                realLineHeight = 0;
            }
        }

        // Draws whatever is left after the last full line; an empty string draws nothing.
        if (builder.length() > 0) {
            getPrinter().drawBitmap(x, newLineY, getBitmapfromText(fontSize, builder.toString(), isBold));
        }
    }
}
