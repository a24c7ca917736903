/*
 * Lays out a three-part shipping sheet for one ThreeLinkSheetData record on a page 576 wide and
 * 1584 high. The main section holds the total amount, a large barcode, the destination, receiver
 * and sender blocks and the goods details. Two smaller sections repeat the barcode, sender or
 * receiver, goods details and a timestamp. Each section has a base offset that setDevice picks by
 * printer class, and nearly every y coordinate is (offset + row) * 8, so setDevice must run before
 * any draw method. The Line methods draw the rules and dividers that frame the boxes the Text
 * methods fill.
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

public class NormalThreeLinkSheetPrintImpl extends BasePrintImpl<ThreeLinkSheetData> {

    public NormalThreeLinkSheetPrintImpl(Context context) {
        super(context);
    }

    @Override
    public void setDevice(PrinterDevice device) {
        super.setDevice(device);
        // Fixed page size; pageWidth / 2 = 288 is the x of the column dividers drawn by the Line
        // methods.
        pageWidth = 576;
        pageHeight = 1584;
        // The checks are not else-ifs, so a printer matching several types takes the last matching
        // block, and one matching none keeps the offsets it had before this call.
        if (getPrinter() instanceof QRPrinter) {
            firstPagerHeight = -1;
            // For example, a second offset of 98 puts that section's first rule (row +17) at y =
            // 115 * 8 = 920.
            secondPagerHeight = 98;
            thirdPagerHeight = 148;
        }
        if (getPrinter() instanceof zkBluetoothPrinter) {
            firstPagerHeight = -2;
            secondPagerHeight = 95;
            thirdPagerHeight = 146;
        }
        if (getPrinter() instanceof ZTO_JQ_Printer) {
            firstPagerHeight = -2;
            secondPagerHeight = 98;
            thirdPagerHeight = 148;
        }
        if (getPrinter() instanceof ZTOPrint) {
            firstPagerHeight = -2;
            secondPagerHeight = 96;
            thirdPagerHeight = 146;
        }
    }

    /**
     * Bitmap printing for all three sections is passed to the base class unchanged.
     */
    @Override
    public void printFirstPagerBitmap() {
        super.printFirstPagerBitmap();
    }

    @Override
    public void printSecondPagerBitmap() {
        super.printSecondPagerBitmap();
    }

    @Override
    public void printThirdPagerBitmap() {
        super.printThirdPagerBitmap();
    }

    @Override
    public void printFirstPagerLine() {
        // Full-width rules at rows 12, 32, 42, 50 and 75 bound the barcode band, the destination
        // band, the collection/time band, the receiver/sender band and the goods area; with
        // firstPagerHeight -2 the first rule lands at y = 10 * 8 = 80.
        getPrinter().drawLine(1, 0, (firstPagerHeight + 12) * 8, pageWidth, (firstPagerHeight + 12) * 8, true);
        getPrinter().drawLine(1, 0, (firstPagerHeight + 32) * 8, pageWidth, (firstPagerHeight + 32) * 8, true);
        getPrinter().drawLine(1, 0, (firstPagerHeight + 42) * 8, pageWidth, (firstPagerHeight + 42) * 8, true);
        getPrinter().drawLine(1, 0, (firstPagerHeight + 50) * 8, pageWidth, (firstPagerHeight + 50) * 8, true);
        getPrinter().drawLine(1, 0, (firstPagerHeight + 75) * 8, pageWidth, (firstPagerHeight + 75) * 8, true);

        // The vertical divider at x = 288, from row 42 to 96, splits the lower part into the left
        // and right columns that printFirstPagerText fills.
        getPrinter().drawLine(1, 288, (firstPagerHeight + 42) * 8, 288, (firstPagerHeight + 96) * 8, true);
    }

    @Override
    public void printFirstPagerText() {
        // The base class's text drawing runs before this layout is added.
        super.printFirstPagerText();
        PayType payType = PayType.typeOf(printInfo.getPayTypeId());

        // For COSTD the printed total is the agent amount plus the fc amount, e.g. 50000 + 30000 =
        // 80000; every other pay type prints the agent amount alone.
        double money = printInfo.getDoubleAgentAmount();
        if (payType == PayType.COSTD) {
            money = printInfo.getDoubleAgentAmount() + printInfo.getDoubleFcAmount();
        }
        // 总收金额
        getPrinter().drawText(400, 0, "总收金额:  VND", 24, 0, 0, false, false);
        // Right-aligned: x is the page width minus the estimated width at size 48, so the number
        // ends at the right edge; y = (firstPagerHeight + 6) * 8, which is 32 when the offset is
        // -2.
        getPrinter().drawText(pageWidth  - getStringDoatLenght(formatTosepara(money), 48), (firstPagerHeight + 6) * 8, formatTosepara(money),
                48, 0, 1, false, false);
        // 条形码
        getPrinter().drawBarCode(64, (firstPagerHeight + 14) * 8, printInfo.getBillCode(), 0, 0, 4, 90);

        // The bill code, spaced by addSpace2Barcode2, is centred in the band between rows 25 and
        // 32 under the barcode.
        getPrinter().drawTextForCenter(0, (firstPagerHeight + 25) * 8, pageWidth, (firstPagerHeight + 32) * 8, addSpace2Barcode2(printInfo.getBillCode()),
                48, 1, false, false, true);

        getPrinter().drawTextForCenter(0, (firstPagerHeight + 32) * 8, pageWidth, (firstPagerHeight + 42) * 8,
                printInfo.getDestination(), 48, 1, false, false, true);
        // The left half (x 0 to 288) gets the collection point and the right half the current
        // time, both centred in the row 42 to 50 band.
        getPrinter().drawTextForCenter(0, (firstPagerHeight + 42) * 8, 288, (firstPagerHeight + 50) * 8,
                printInfo.getPackageCollection(), 24, 0, false, false, true);
        getPrinter().drawTextForCenter(pageWidth / 2, (firstPagerHeight + 42) * 8, pageWidth, (firstPagerHeight + 50) * 8,
                DateUtils.getSpecHmsDmy(TimeManager.getInstance().getTime()), 20, 0, false, false, true);

        // 收件人
        getPrinter().drawText(16, (firstPagerHeight + 51) * 8, "收", 20, 0, 0, false, false);
        getPrinter().drawText(16, (firstPagerHeight + 55) * 8, printInfo.getConsigneeName(), 20, 0, 0, false, false);
        // The receiver phone is right-aligned to the divider: x = 288 minus its width. A masked
        // "091****678" at size 20 measures 16 + 10 * 20 / 2 = 116, so x = 172.
        getPrinter().drawText(pageWidth / 2 - getStringDoatLenght(printInfo.getConsigneeMobile(), 20), (firstPagerHeight + 55) * 8, printInfo.getConsigneeMobile(), 20, 0, 0, false, false);
        // 收件人地址
        getPrinter().drawTextLineFeed(16, (firstPagerHeight + 60) * 8, pageWidth / 2 - 8, (firstPagerHeight + 74) * 8, printInfo.getReceiveAdress(),
                20, 0, false, false);
        // ===========================================================================
        // 寄件人
        getPrinter().drawText(304, (firstPagerHeight + 51) * 8, "寄", 20, 0, 0, false, false);
        // The sender column starts at x 304, 16 past the divider, mirroring the receiver column at
        // x 16.
        getPrinter().drawText(304, (firstPagerHeight + 55) * 8, printInfo.getShipperName(), 20, 0, 0, false, false);
        // The sender phone is right-aligned to the page edge rather than the divider.
        getPrinter().drawText(pageWidth - getStringDoatLenght(printInfo.getShipperMobile(), 20), (firstPagerHeight + 55) * 8, printInfo.getShipperMobile(), 20, 0, 0, false, false);
        // 寄件人地址
        getPrinter().drawTextLineFeed(304, (firstPagerHeight + 60) * 8, pageWidth - 16, (firstPagerHeight + 74) * 8, printInfo.getSenderAdress(),
                20, 0, false, false);

        getPrinter().drawText(16, (firstPagerHeight + 76) * 8, "物品名称: " + printInfo.getPackageType(), 20, 0, 0, false, false);
        getPrinter().drawText(16, (firstPagerHeight + 80) * 8, "重量: " + printInfo.getChargeWeight() + " KG", 20, 0, 0, false, false);
        getPrinter().drawText(16, (firstPagerHeight + 84) * 8, "保价费: " + printInfo.getInsureFee() + " VND", 20, 0, 0, false, false);

        getPrinter().drawText(16, (firstPagerHeight + 88) * 8, "支付类型: ", 20, 0, 0, false, false);
        // The pay type value sits one row-step below its label, indented by 88.
        getPrinter().drawText(16 + 88, (firstPagerHeight + 92) * 8, printInfo.getPayType(), 20, 0, 0, false, false);

        getPrinter().drawText(304, (firstPagerHeight + 76) * 8, "收件人签名", 20, 0, 0, false, false);
        // The inspected mark is drawn only when isMark is true; otherwise an empty string is drawn
        // at the same spot.
        getPrinter().drawText(320, (firstPagerHeight + 92) * 8, printInfo.isMark() ? "已验视" : "", FONT_32, 0, 1, false, false);
        getPrinter().drawText(464, (firstPagerHeight + 93) * 8, "月     日", 20, 0, 0, false, false);
    }

    @Override
    public void printSecondPagerLine() {
        // Rows 17 and 40 bound the sender/goods band. The third rule sits at thirdPagerHeight * 8,
        // where the third section starts, and it also closes the remark box in
        // printSecondPagerText.
        getPrinter().drawLine(1, 0, (secondPagerHeight + 17) * 8, pageWidth, (secondPagerHeight + 17) * 8, true);
        getPrinter().drawLine(1, 0, (secondPagerHeight + 40) * 8, pageWidth, (secondPagerHeight + 40) * 8, true);
        getPrinter().drawLine(1, 0, thirdPagerHeight * 8, pageWidth, thirdPagerHeight * 8, true);

        // The divider at x 288 separates the sender block from the goods details for rows 17 to 40
        // only.
        getPrinter().drawLine(1, 288, (secondPagerHeight + 17) * 8, 288, (secondPagerHeight + 40) * 8, true);
    }

    @Override
    public void printSecondPagerText() {
        // 条码
        getPrinter().drawBarCode(320, (secondPagerHeight + 5) * 8, printInfo.getBillCode(), 0, 0, 2, 55);
        // The spaced bill code is centred under the smaller barcode, across x 280 to the page
        // edge.
        getPrinter().drawTextForCenter(280, (secondPagerHeight + 13) * 8, pageWidth, (secondPagerHeight + 17) * 8, addSpace2Barcode2(printInfo.getBillCode()),
                24, 0, false, false, true);
        // 寄件人
        getPrinter().drawText(16, (secondPagerHeight + 18) * 8, "寄", 20, 0, 0, false, false);
        getPrinter().drawText(16, (secondPagerHeight + 22) * 8, printInfo.getShipperName(), 20, 0, 0, false, false);
        // The shipper phone is right-aligned to the divider, as in the first section.
        getPrinter().drawText(pageWidth / 2 - getStringDoatLenght(printInfo.getShipperMobile(), 20), (secondPagerHeight + 22) * 8, printInfo.getShipperMobile(), 20, 0, 0, false, false);

        getPrinter().drawTextLineFeed(16, (secondPagerHeight + 26) * 8, pageWidth / 2 - 16, (secondPagerHeight + 40) * 8, printInfo.getSenderAdress(),
                20, 0, false, false);

        getPrinter().drawText(pageWidth / 2 + 16, (secondPagerHeight + 18) * 8, "物品名称: " + printInfo.getPackageType(), 20, 0, 0, false, false);
        getPrinter().drawText(pageWidth / 2 + 16, (secondPagerHeight + 22) * 8, "重量: " + printInfo.getChargeWeight() + " KG", 20, 0, 0, false, false);
        getPrinter().drawText(pageWidth / 2 + 16, (secondPagerHeight + 26) * 8, "保价费: " + printInfo.getInsureFee() + " VND", 20, 0, 0, false, false);

        getPrinter().drawText(pageWidth / 2 + 16, (secondPagerHeight + 30) * 8, "支付类型: ", 20, 0, 0, false, false);
        getPrinter().drawText(pageWidth / 2 + 16 + 88, (secondPagerHeight + 34) * 8, printInfo.getPayType(), 20, 0, 0, false, false);
        // The timestamp is drawn at size 16 and right-aligned to the page edge at the bottom of
        // the goods column.
        getPrinter().drawText(pageWidth - getStringDoatLenght(DateUtils.getSpecHmsDmy(TimeManager.getInstance().getTime()), 16), (secondPagerHeight + 37) * 8,
                DateUtils.getSpecHmsDmy(TimeManager.getInstance().getTime()), 16, 0, 0, false, false);

        // 备注信息
        getPrinter().drawText(16, (secondPagerHeight + 41) * 8, "备注：", 20, 0, 0, false, false);
        // The remark wraps across the full width from row 44 down to the start of the third
        // section.
        getPrinter().drawTextLineFeed(16, (secondPagerHeight + 44) * 8, pageWidth - 16, thirdPagerHeight * 8, printInfo.getRemark(),
                20, 0, false, false);
    }


    @Override
    public void printThirdPagerLine() {
        // The third section has rules at rows 15 and 40 and a divider at pageWidth / 2 between
        // them.
        getPrinter().drawLine(1, 0, (thirdPagerHeight + 15) * 8, pageWidth, (thirdPagerHeight + 15) * 8, true);
        getPrinter().drawLine(1, 0, (thirdPagerHeight + 40) * 8, pageWidth, (thirdPagerHeight + 40) * 8, true);
        getPrinter().drawLine(1, pageWidth / 2, (thirdPagerHeight + 15) * 8, pageWidth / 2, (thirdPagerHeight + 40) * 8, true);
    }


    @Override
    public void printThirdPagerText() {
        getPrinter().drawBarCode(32, (thirdPagerHeight + 3) * 8, printInfo.getBillCode(), 0, 0, 2, 50);
        // The spaced bill code is centred in the left half only, under the barcode drawn at x 32.
        getPrinter().drawTextForCenter(0, (thirdPagerHeight + 8) * 8, pageWidth / 2, (thirdPagerHeight + 13) * 8, addSpace2Barcode2(printInfo.getBillCode()),
                20, 0, false, false, true);
        // The order number starts 32 left of the page centre, at x 256.
        getPrinter().drawText(pageWidth / 2 - 32, (thirdPagerHeight + 12) * 8, "订单号：" + printInfo.getOrderNo(), 20, 0, 0, false, false);

        // 收件人
        getPrinter().drawText(16, (thirdPagerHeight + 16) * 8, "收", 20, 0, 0, false, false);
        getPrinter().drawText(16, (thirdPagerHeight + 19) * 8, printInfo.getConsigneeName(), 20, 0, 0, false, false);
        // The receiver phone is right-aligned to the divider, with the same width estimate as in
        // the first section.
        getPrinter().drawText(pageWidth / 2 - getStringDoatLenght(printInfo.getConsigneeMobile(), 20), (thirdPagerHeight + 19) * 8, printInfo.getConsigneeMobile(), 20, 0, 0, false, false);
        // 收件人地址
        getPrinter().drawTextLineFeed(16, (thirdPagerHeight + 23) * 8, pageWidth / 2 - 8, (thirdPagerHeight + 40) * 8, printInfo.getReceiveAdress(),
                20, 0, false, false);
        getPrinter().drawText(pageWidth / 2 + 16, (thirdPagerHeight + 16) * 8, "物品名称: " + printInfo.getPackageType(), 20, 0, 0, false, false);
        getPrinter().drawText(pageWidth / 2 + 16, (thirdPagerHeight + 20) * 8, "重量: " + printInfo.getChargeWeight() + " KG", 20, 0, 0, false, false);
        getPrinter().drawText(pageWidth / 2 + 16, (thirdPagerHeight + 24) * 8, "保价费: " + printInfo.getInsureFee() + " VND", 20, 0, 0, false, false);
        getPrinter().drawText(pageWidth / 2 + 16, (thirdPagerHeight + 28) * 8, "支付类型: ", 20, 0, 0, false, false);
        getPrinter().drawText(pageWidth / 2 + 16 + 88, (thirdPagerHeight + 32) * 8, printInfo.getPayType(), 20, 0, 0, false, false);

        getPrinter().drawText(pageWidth - getStringDoatLenght(DateUtils.getSpecHmsDmy(TimeManager.getInstance().getTime()), 16), (thirdPagerHeight + 38) * 8,
                DateUtils.getSpecHmsDmy(TimeManager.getInstance().getTime()), 16, 0, 0, false, false);

        // 取件签名
        getPrinter().drawText(376, (thirdPagerHeight + 41) * 8, "取件员签字", 16, 0, 0, false, false);
        getPrinter().drawText(376, (thirdPagerHeight + 47) * 8, "月     日", 16, 0, 0, false, false);
    }

    /***
     * 获取中英文混合数据纸质的宽度
     */
    protected int getStringDoatLenght(String str, int textSize) {
        // Null or empty text returns pageWidth, so a caller that subtracts it from pageWidth gets
        // x = 0.
        if (str == null || str.equals("")) {
            return pageWidth;
        }
        int zhNumber = 0;
        int zyNumber = 0;
        int space = 0;
        int number = 0;
        int other = 0;
        // Letters, digits, spaces and any character isChinese rejects count as half the text size;
        // characters isChinese accepts count as the full size.
        for (int i = 0; i < str.length(); i++) {
            char tempMain = str.charAt(i);
            // 获取每一个字符
            if ((tempMain >= 'A' && tempMain <= 'Z') || (tempMain >= 'a' && tempMain <= 'z')) {
                zyNumber++;
            } else if (tempMain >= '0' && tempMain <= '9') { // 数字
                number++;
            } else if ((tempMain == ' ')) {
                space++;
            } else if (isChinese(tempMain)) {
                zhNumber++;
            } else {
                other++;
            }
        }
        // 16 is a fixed margin added to every estimate, and multiplying before dividing keeps odd
        // counts exact: "收件人 0912" at size 20 gives 16 + 3 * 20 + 5 * 20 / 2 = 126, if isChinese
        // accepts the three characters.
        return 16 + zhNumber * textSize + (zyNumber + space + number + other) * textSize / 2;
    }


}
