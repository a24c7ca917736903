/*
 * Drives a Bluetooth label printer by writing text command lines and packed bitmap data through a
 * PrinterConnection. connect or connectByAddress opens the link, reads the printer's name, runs
 * one of two handshakes, and sets the connected flag and printerMode that later methods read. The
 * drawing methods (text, barcodes, QR codes, boxes, lines, bitmaps) only build command strings and
 * push them through sendText, which encodes GB2312, and sendBytes, which writes in 10-byte chunks.
 * beginPage writes a page header and doPrint sends the print command, refusing unless a handshake
 * succeeded. Status queries and closing talk to the connection directly.
 */
package com.qr.print;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.print.sdk.CpclCompress;
import com.qr.printer.QRSDK;

import java.io.UnsupportedEncodingException;

public class QrPrinter {

    public final static String CREDIT_LINE = "dev(dev@mail.example)  weixin: devuser  QQ: 10000000";
    public final static String VERSION = "2.2.2_20180320";

    /**
     * API level at or below which connect takes the one-byte identity check for every printer
     * name, and at or below which verifyValidPrinter returns true without any exchange.
     */
    private final int minSdk = 19;

    /**
     * Every read and write goes through this link. Its opened flag is the only check most methods
     * make before sending, and connect closes it before reopening it.
     */
    private PrinterConnection connection = null;

    private BluetoothSocket socket = null;

    /**
     * Font id used for size codes 2, 4 and 6 in drawText and drawFontText.
     */
    private int defaultFontId = 24;

    /**
     * Font id used when the size code is outside 1 to 9.
     */
    private int fallbackFontId = 55;

    /**
     * Set true only after a full handshake in connect or connectByAddress, and cleared at the
     * start of each attempt. doPrint refuses to print unless it is true and the link is still
     * open; isConnected does not read it.
     */
    private boolean connected = false;

    /**
     * 1 when the identity-check path succeeded, 0 otherwise. It switches the fonts for sizes 8 and
     * 9, changes how reverse text is printed, and moves where doPrint sends the form feed
     * commands.
     */
    private int printerMode = 0;

    /**
     * Only creates the connection object; nothing is opened until a connect method succeeds.
     */
    public QrPrinter() {
        connection = new PrinterConnection();
    }

    private String byteToHex(Byte b) {
        return String.format("%02x", b).toUpperCase();
    }

    /**
     * True for null or zero-length text; connect applies it to both the address and the name the
     * printer reports.
     */
    private static boolean isEmptyText(final CharSequence text) {
        return ((text == null) || (text.length() == 0));
    }

    /**
     * Returns the link's socket only while the link is open and null otherwise, so callers must
     * check for null.
     */
    public BluetoothSocket getSocket() {
        if (isConnected()) {
            return connection.getSocket();

        }

        return null;
    }

    /**
     * Packs the top-left width by height pixels into 1 bit per pixel, with rows padded to whole
     * bytes and the leftmost pixel in the high bit. A bit is set when the pixel is not exactly
     * 0xFFFFFFFF and the plain average of red, green and blue is below 128, so alpha is ignored
     * apart from that one test. If reading pixels throws, for example when the bitmap is smaller
     * than the area, the stack trace is printed and null is returned.
     */
    private byte[] packBitmapBits(Bitmap bitmap, int width, int height) {
        try {
            int i = 0;

            // Bytes per packed row, rounded up: width 10 gives 2, width 16 gives 2, width 17 gives
            // 3.
            int widthInByte = width % 8 == 0 ? width / 8 : width / 8 + 1;

            byte[] bs = new byte[widthInByte * height];
            for (i = 0; i < bs.length; i++) {
                bs[i] = (byte) 0;
            }

            int w, h, c, k;
            int index = 0, bindex = 0;

            for (h = 0; h < height; h++) {
                int[] tmpImage = new int[width];
                bitmap.getPixels(tmpImage, 0, width, 0, h, width, 1);

                // k is the pixel's position, 1 to 8, inside the current byte, and bindex moves on
                // when k passes 8. For width 10, pixels 0 to 7 fill bits 7 down to 0 of the row's
                // first byte, pixel 8 resets k to 1 and lands in bit 7 of the second byte, and
                // pixel 9 lands in bit 6.
                k = 0;
                for (w = 0; w < width; w++) {
                    k++;

                    c = tmpImage[w];
                    if (k > 8) {
                        bindex++;
                        k = 1;
                    }

                    if (c != 0xFFFFFFFF) {
                        if (((Color.red(c) + Color.green(c) + Color.blue(c)) / 3) < 128) {
                            bs[bindex] = (byte) (bs[bindex] | (1 << (8 - k)));
                        }
                    }
                }

                // Moves both cursors to the start of the next row, so every row begins on a byte
                // boundary whatever the width and the padding bits stay zero.
                bindex = index = index + widthInByte;

            }

            return bs;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies length bytes starting at startIdx. The range must lie inside arr, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private byte[] copyBytes(byte[] arr, int startIdx, int length) {
        byte[] result = new byte[length];

        for (int i = 0; i < length; i++) {
            result[i] = arr[startIdx + i];
        }

        return result;
    }

    /**
     * Gives two lowercase hex digits per byte with no separators, so {0x0A, 0xFF} becomes "0aff".
     * The & 0xFF keeps negative bytes from turning into eight digits, and one-digit values get a
     * leading zero.
     */
    private String bytesToHex(byte[] bytes) {
        String strHex = "";
        int nLen = bytes.length;
        for (int i = 0; i < nLen; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            strHex += hex;
        }
        return strHex;
    }

    /**
     * Current API level, compared with minSdk in connect and verifyValidPrinter.
     */
    private int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Challenge-reply check that connect runs for supported models above minSdk.
     * QRSDK.CheckValidPrinter returns an array: its first four entries are sent after the 0x1E 'e'
     * prefix, and entries 4 to 7 must equal the four reply bytes in order, so the array must hold
     * at least eight values. A failed write, a readWithTimeout that returns false, any mismatching
     * byte or a closed link all give false.
     */
    private boolean verifyValidPrinter(String address) {
        if(connection.opened) {
            if(getSdkVersion() <= minSdk) {
                return true;
            }

            boolean bCheck;
            byte buffer[] = new byte[4];
            connection.clearState();

            //获取校验码
            int validCode = 77175792;
            int Out[] = QRSDK.CheckValidPrinter(validCode);

            byte[] key = new byte[8];
            for(int i = 0; i < key.length; i++) {
                key[i] = (byte)(Out[i] & 0xff);
            }

            byte[] cmd = new byte[6];
            cmd[0] = 0x1E;
            cmd[1] = 'e';

            for(int i = 0; i < 4; i++) {
                // The cast keeps only the low eight bits of each value.
                cmd[2 + i] = (byte)(Out[i]);
            }

            bCheck = connection.write(cmd, 0, cmd.length)
            && connection.readWithTimeout(buffer, 4, 3000);

            if(bCheck) {
                int[] nReply = new int[4];
                for(int i = 0; i < nReply.length; i++) {
                    nReply[i] = buffer[i] & 0xff;
                    // Stops at the first byte that differs. Masking the reply with 0xff lets array
                    // values from 128 to 255 match.
                    if(Out[i + 4] != nReply[i]) {
                        bCheck = false;
                        break;
                    }
                }
            }

            if(bCheck) {
                Log.e("checkValidPrinter", "success");
            } else {
                Log.e("checkValidPrinter", "false");
            }

            return bCheck;
        }

        return false;
    }

    private String formatHexBytes(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (Byte b : value)
            sb.append(byteToHex(b)).append(" ");

        return sb.toString();
    }

    /**
     * One-byte identity check, used for names containing "380" and on API levels at or below
     * minSdk. It sends 0x1E 0x64 0x43 and succeeds only when one reply byte arrives and that byte
     * is an ASCII digit, 0x30 to 0x39. A failed write, a failed read, any other byte or a closed
     * link gives false.
     */
    private boolean checkPrinterIdentity(String address) {
        if(connection.opened) {
            boolean bCheck = false;
            byte[] buffer = new byte[1];
            connection.clearState();
            bCheck = connection.write(new byte[]{0x1E, 0x64, 0x43}, 0, 3);
            bCheck = bCheck && connection.readWithTimeout(buffer, 1, 3000);
            // The && chain stops at the first failure, so the buffer is tested only after a
            // successful read.
            bCheck = bCheck && buffer[0] >= 0x30 && buffer[0] <= 0x39;

            return bCheck;
        }

        return false;
    }

    /**
     * 连接打印机成功，返回true
     *
     * @param dev   设备
     * @param flag  连接标记
     * @return 是否连接成功
     */
    public boolean connect(BluetoothDevice dev, int flag) {
        // Each attempt clears connected and printerMode first, so a false return leaves the object
        // reporting no handshake even if an earlier call succeeded. dev must not be null, because
        // its address is read before any check. An empty address returns false without touching
        // the link, and an open link is closed before reopening.
        String address = dev.getAddress();
        connected = false;
        printerMode = 0;
        connection.readPrinterName();

        if(!isEmptyText(address)) {
            if(connection.opened) {
                connection.closeConnection();
            }

            // If open fails the method returns at once. From here on, every false path closes the
            // link again, so nothing stays open after a failed handshake.
            if(!connection.open(dev, flag)) {
                return false;
            }

            String printerName = connection.readPrinterName();
            // A null or empty name counts as a failed handshake.
            if(isEmptyText(printerName)) {
                connected = false;

                if(connection.opened) {
                    connection.closeConnection();
                }

                return false;

            } else {
                // There are two handshake paths. A name containing "380", or any name on API
                // levels at or below minSdk, takes the identity check and sets printerMode 1.
                // Every other name must pass QRSDK.CheckPrinter and then verifyValidPrinter, which
                // leaves printerMode at 0. So a "380" name on a newer API level still uses the
                // identity check.
                if(printerName.contains("380") || getSdkVersion() <= minSdk) {
                    //380或者Android版本小于等于19
                    if(checkPrinterIdentity(address)) {
                        connected = true;
                        printerMode = 1;

                    } else {
                        connected = false;

                        if(connection.opened) {
                            connection.closeConnection();
                        }

                        return false;

                    }

                } else {
                    //判断是否支持的型号
                    if(QRSDK.CheckPrinter(printerName)) {
                        //校验
                        if(verifyValidPrinter(address)) {
                            connected = true;

                        } else {
                            connected = false;

                            if(connection.opened) {
                                connection.closeConnection();
                            }

                            return false;

                        }

                    } else {
                        //不支持的型号，或者其他打印机
                        connected = false;

                        if(connection.opened) {
                            connection.closeConnection();
                        }

                        return false;

                    }

                }

            }

        } else {
            connected = false;

            return false;

        }

        return true;
    }

    /**
     * 连接打印机成功，返回true
     *
     * @param address 设备MAC地址
     * @return 是否连接成功
     */
    public boolean connectByAddress(String address, int flag) {
        // Takes the same steps and gives the same results as connect, except that the link is
        // opened from the address string. A null address is caught by the empty check and returns
        // false.
        connected = false;
        printerMode = 0;
        connection.readPrinterName();

        if(!isEmptyText(address)) {
            if(connection.opened) {
                connection.closeConnection();
            }

            if(!connection.open(address, flag)) {
                return false;
            }

            String printerName = connection.readPrinterName();
            if(isEmptyText(printerName)) {
                connected = false;

                if(connection.opened) {
                    connection.closeConnection();
                }

                return false;

            } else {
                // Same path choice as connect: "380" in the name or an API level at or below
                // minSdk selects the identity check with printerMode 1; otherwise the model check
                // and challenge-reply run with printerMode 0.
                if(printerName.contains("380") || getSdkVersion() <= minSdk) {
                    //380或者Android版本小于等于19
                    if(checkPrinterIdentity(address)) {
                        connected = true;
                        printerMode = 1;

                    } else {
                        connected = false;

                        if(connection.opened) {
                            connection.closeConnection();
                        }

                        return false;

                    }

                } else {
                    //判断是否支持的型号
                    if(QRSDK.CheckPrinter(printerName)) {
                        //校验
                        if(verifyValidPrinter(address)) {
                            connected = true;

                        } else {
                            connected = false;

                            if(connection.opened) {
                                connection.closeConnection();
                            }

                            return false;

                        }

                    } else {
                        //不支持的型号，或者其他打印机
                        connected = false;

                        if(connection.opened) {
                            connection.closeConnection();
                        }

                        return false;

                    }

                }

            }

        } else {
            connected = false;

            return false;

        }

        return true;
    }

    /**
     * sendBytes 字节打印
     * 
     * @return isOK 是否打印成功
     */
    boolean sendBytes(byte[] values) {
        // Writes the array from its start in chunks of at most 10 bytes, pausing 1 ms before each
        // chunk. It returns false at the first failed chunk and otherwise the result of the last
        // write. Example: 25 bytes go out at offsets 0, 10 and 20 with lengths 10, 10 and 5. An
        // empty array makes one write of length 0. A closed link returns false without writing;
        // when the link is open, values must not be null.
        if(connection.opened) {
            int len = values.length;
            boolean isLenMod10 = true;
            while (isLenMod10) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (len <= 10) {
                    return connection.write(values, values.length - len, len);

                } else {
                    if(connection.write(values, values.length - len, 10)) {
                        len = len - 10;

                    } else {
                        return false;
                    }
                }
            }

        }

        return false;
    }


    /**
     * 读取字节
     *
     * @param executenum 读取的字节数
     */
    public byte[] readBytes(int executenum) {
        // Hands the requested byte count straight to the connection and returns what it reads.
        return connection.readBytes(executenum);
    }

    /**
     * sendText 文本打印
     * 
     * @return isOK 是否打印成功
     */
    public boolean sendText(String text) {
        // Encodes the text as GB2312 before sending, so characters outside that set are replaced
        // by the encoder's substitute byte. Null text or an unsupported encoding returns false
        // without sending anything.
        boolean isOK = false;

        byte[] textBuff = null;
        if (text != null) {
            try {
                textBuff = text.getBytes("GB2312");
                isOK = sendBytes(textBuff);
            } catch (UnsupportedEncodingException e) {
                return false;
            }
        }

        return isOK;
    }

    /**
     * printCompressedBitmap 压缩图像指令
     * @param x_position      整数字段，图象左上角坐标
     * @param y_position      整数字段，图象左上角坐标
     * @param width           打印宽度，像素
     * @param height          打印高度，像素
     * @param bitmap          待打印bitmap对象
     */

    public void printCompressedBitmap(int x_position, int y_position, int width,
                                      int height, Bitmap bitmap) {
        // Bytes per row, rounded up. If this exceeds 999, height exceeds 65535, or the bitmap is
        // smaller than width by height, nothing at all is sent.
        int w = ((width % 8) == 0) ? (width / 8) : (width / 8 + 1);
        if ((w > 999) | (height > 65535) | (bitmap.getWidth() < width) | (bitmap.getHeight() < height)) {
        } else {
            // Packs the area with packBitmapBits and compresses it with CpclCompress. The payload
            // is a 4-byte big-endian length followed by the compressed bytes, so 300 compressed
            // bytes get the header 00 00 01 2C.
            byte[] compressBytes = CpclCompress
                    .compress(packBitmapBits(bitmap, width, height));
            // The header carries bytes per row, not pixels: width 100 sends 13. Nothing checks
            // whether the three sends succeed.
            String ZG_STRING = "ZG " + w + " " + height + " " + x_position
                    + " " + y_position + " ";
            byte[] Head = new byte[4];
            Head[0] = (byte) ((compressBytes.length >> 24) & 0xFF);
            Head[1] = (byte) ((compressBytes.length >> 16) & 0xFF);
            Head[2] = (byte) ((compressBytes.length >> 8) & 0xFF);
            Head[3] = (byte) ((compressBytes.length) & 0xFF);
            byte[] send = new byte[compressBytes.length + Head.length];
            System.arraycopy(Head, 0, send, 0, Head.length);
            System.arraycopy(compressBytes, 0, send, 4, compressBytes.length);
            sendText(ZG_STRING);
            sendBytes(send);
            sendText("\r\n\r\n");
        }
    }

    /**
     * 格式化输出中文和英文
     */
    public void drawText(int startX, int startY, int lineWidth, int maxWidthLine, String text, int fontSize,
                         int mode, int bold, boolean underline, boolean reverse) {

        // Wraps the text onto lines no wider than lineWidth dots, measuring each character by the
        // font's line height. The underline and bold commands are sent on every call, whatever
        // their values.
        sendText(underline ? "UNDERLINE ON\r\n" : "UNDERLINE OFF\r\n");
        sendText("SETBOLD " + bold + "\r\n");

        String fontName = "TEXT ";
        int fontType = 55;
        int fontSizeRatio = 0;
        int mewLineHeight = 16;
        int widthHeightRatio = 1;

        // Size codes 1 to 9 pick a font id, a magnification sent through SETMAG for both axes, and
        // the line height the wrap loop uses as a character's width. Codes 8 and 9 also set the
        // size field of the text command and switch font ids by printerMode. Any other code uses
        // fallbackFontId at height 16. Example: code 5 gives font 4, magnification 2 and height
        // 64.
        switch (fontSize) {
        case 1:
            fontType = 55;
            widthHeightRatio = 1;
            mewLineHeight = 16;

            break;

        case 2:
            fontType = defaultFontId;
            widthHeightRatio = 1;
            mewLineHeight = 24;

            break;

        case 3:
            fontType = 4;
            widthHeightRatio = 1;
            mewLineHeight = 32;

            break;

        case 4:
            fontType = defaultFontId;
            widthHeightRatio = 2;
            mewLineHeight = 48;

            break;

        case 5:
            fontType = 4;
            widthHeightRatio = 2;
            mewLineHeight = 64;

            break;

        case 6:
            fontType = defaultFontId;
            widthHeightRatio = 3;
            mewLineHeight = 72;

            break;

        case 7:
            fontType = 4;

            widthHeightRatio = 3;
            mewLineHeight = 96;

            break;

        case 8:
            if (printerMode == 1) {

                fontType = 3;
                widthHeightRatio = 1;
                mewLineHeight = 20;
                fontSizeRatio = 1;

            } else {
                fontType = 6;
                widthHeightRatio = 1;
                mewLineHeight = 20;
                fontSizeRatio = 1;
            }

            break;

        case 9:
            if (printerMode == 1) {
                fontType = 4;

                widthHeightRatio = 1;
                mewLineHeight = 56;
                fontSizeRatio = 3;

            } else {
                fontType = 7;
                widthHeightRatio = 1;
                mewLineHeight = 56;
                fontSizeRatio = 3;
            }

            break;

        default:
            fontType = fallbackFontId;
            widthHeightRatio = 1;
            mewLineHeight = 16;
            break;

        }

        sendText("SETMAG " + widthHeightRatio + " " + widthHeightRatio + "\r\n");

        // Modes 1, 2 and 3 choose the text command rotated 90, 180 and 270; any other value prints
        // unrotated.
        switch (mode) {
        case 1:
            fontName = "TEXT90 ";
            break;

        case 2:
            fontName = "TEXT180 ";
            break;

        case 3:
            fontName = "TEXT270 ";
            break;

        default:
            fontName = "TEXT ";
            break;
        }

        char[] arry_text = text.toCharArray();

        String str = "";
        int lineWo = 0;

        for(int i = 0; i < arry_text.length; i++) {

            // 非单字节字符按整格宽度计算，单字节字符按半格计算
            if ((char) (byte) arry_text[i] != arry_text[i]) {
                lineWo += mewLineHeight;
                // When the next character would push the line past lineWidth, the text gathered so
                // far is sent at the current startY, and that character starts a new line one line
                // height plus 6 dots lower. Example: size code 2 (height 24) with lineWidth 100
                // fits eight ASCII characters, 8 × 12 = 96. The ninth reaches 108, so the eight
                // are sent and startY grows by 30.
                if (lineWo > lineWidth) {
                    sendText(fontName + fontType + " " + fontSizeRatio + " " + startX + " " + startY + " " + str + "\r\n");

                    str = String.valueOf(arry_text[i]);
                    startY += mewLineHeight + 6;
                    lineWo = mewLineHeight;
                } else {
                    str += String.valueOf(arry_text[i]);
                }
            } else {
                lineWo += mewLineHeight / 2;
                if (lineWo > lineWidth) {
                    sendText(fontName + fontType + " " + fontSizeRatio + " " + startX + " " + startY + " " + str + "\r\n");

                    str = String.valueOf(arry_text[i]);
                    startY += mewLineHeight + 6;
                    lineWo = mewLineHeight / 2;
                } else {
                    str += String.valueOf(arry_text[i]);
                }
            }
        }

        // The last gathered piece is always sent, so every call sends at least one text command.
        // text must not be null.
        sendText(fontName + fontType + " " + fontSizeRatio + " "
                + startX + " " + startY + " " + str + "\r\n");


        // startY now holds the last line's position, so the inverse area is placed at the last
        // line: x runs from startX to startX + lineWidth and y from startY to startY + line
        // height. maxWidthLine is passed as the final argument.
        if (reverse) {
            sendText("INVERSE-LINE " + startX + " " + startY
                    + " " + (startX + lineWidth) + " " + (startY + mewLineHeight) + " "
                    + maxWidthLine + "\r\n");
        }

    }

    /**
     * 打印标准字体
     */
    public void drawFontText(int startX, int startY, String text, int fontSize,
                             int mode, int bold, boolean reverse, boolean underline) {

        // Prints one line without wrapping. Unlike drawText, it inverts either through the TR
        // command of the same rotation or through an INVERSE-LINE sized from the text's GB2312
        // byte count.
        String fontCmd = "";
        String trCmd = "";

        sendText(underline ? "UNDERLINE ON\r\n" : "UNDERLINE OFF\r\n");
        sendText("SETBOLD " + bold + "\r\n");

        int fontType;
        int fontSizeRatio = 0;
        int magnify = 1;
        int textHeight = 24;

        // Uses the same size codes and font ids as drawText. textHeight only matters when
        // printerMode is not 1, because mode 1 returns before the inverse area is computed. In
        // that case sizes 1 and 3 to 9 get their own heights, while size 2 and unknown sizes keep
        // 24. Size 8 also differs in the size field: 1 with printerMode 1, 0 otherwise.
        switch (fontSize) {
            case 1:
                fontType = 55;
                if (printerMode != 1) {
                    textHeight = 16;
                }

                break;

            case 2:
                fontType = defaultFontId;

                break;

            case 3:
                fontType = 4;
                if (printerMode != 1) {
                    textHeight = 32;
                }

                break;

            case 4:
                fontType = defaultFontId;
                magnify = 2;
                if (printerMode != 1) {
                    textHeight = 48;
                }

                break;

            case 5:
                fontType = 4;
                magnify = 2;
                if (printerMode != 1) {
                    textHeight = 64;
                }

                break;

            case 6:
                fontType = defaultFontId;
                magnify = 3;
                if (printerMode != 1) {
                    textHeight = 72;
                }

                break;

            case 7:
                fontType = 4;
                magnify = 3;
                if (printerMode != 1) {
                    textHeight = 96;
                }

                break;

            case 8:
                if (printerMode == 1) {
                    fontType = 3;
                    fontSizeRatio = 1;
                } else {
                    fontType = 6;
                    textHeight = 20;
                }

                break;

            case 9:
                fontSizeRatio = 3;
                if (printerMode == 1) {
                    fontType = 4;
                } else {
                    fontType = 7;
                    textHeight = 56;
                }

                break;

            default:
                fontType = fallbackFontId;
                break;
        }

        sendText("SETMAG " + magnify + " " + magnify + "\r\n");

        if (mode == 1) {
            fontCmd = "TEXT90 ";
            trCmd = "TR90 ";
        } else if (mode == 2) {
            fontCmd = "TEXT180 ";
            trCmd = "TR180 ";
        } else if (mode == 3) {
            fontCmd = "TEXT270 ";
            trCmd = "TR270 ";
        } else {
            fontCmd = "TEXT ";
            trCmd = "TR ";
        }

        String textLine = fontCmd + fontType + " " + fontSizeRatio + " "
                + startX + " " + startY + " " + text + "\r\n";
        String cmd;

        if (reverse) {

            // With printerMode 1, sizes 1 to 7 are sent with the TR command of the same rotation
            // and other sizes as plain text. The method then returns before the final send.
            if (printerMode == 1) {
                // 1-7号字体用反白指令输出，其他字号输出不反白的文本
                if (fontSize >= 1 && fontSize <= 7) {
                    sendText(trCmd + fontType + " " + fontSizeRatio + " "
                            + startX + " " + startY + " " + text + "\r\n");
                } else {
                    sendText(textLine);
                }

                return;
            }

            sendText(textLine);

            int textLen = 0;
            try {
                // Counts bytes, not characters. In GB2312 a Chinese character takes 2 bytes and
                // ASCII takes 1, and each byte is given half of textHeight. If the encoding is
                // unsupported, textLen stays 0 and the area has no length.
                textLen = text.getBytes("GB2312").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 根据旋转方向计算反白区域
            int x_end;
            // Example for mode 0: "AB中" is 4 bytes, so with textHeight 24 the area runs from
            // startX to startX + 48. The rotated modes move the area onto the rotated text. Mode 1
            // moves startY up by the text length and makes that length the last argument. Mode 2
            // shifts x left by the length and y up by one height. Mode 3 shifts x left by one
            // height and uses the length as the last argument.
            if (mode == 1) {
                int textLength = textLen * (textHeight / 2);
                startY -= textLength;
                x_end = startX + textHeight;
                textHeight = textLength;
            } else if (mode == 2) {
                x_end = startX;
                startX = startX - textLen * (textHeight / 2);
                startY -= textHeight;
            } else if (mode == 3) {
                x_end = startX;
                startX = startX - textHeight;
                textHeight = textHeight / 2 * textLen;
            } else {
                x_end = textLen * (textHeight / 2) + startX;
            }

            // startY is given twice, and the last argument is textHeight, which holds the height
            // or, in modes 1 and 3, the text length.
            cmd = "INVERSE-LINE " + startX + " " + startY + " "
                    + x_end + " " + startY + " " + textHeight + "\r\n";

        } else {

            cmd = textLine;

        }

        sendText(cmd);
    }

    /**
     * doPrint 启动CPCL打印
     * @param mode      打印模式,0为PRINT,其他为POPRINT
     * @param position  大于0时走纸到下一页
     * @return 打印结果
     */
    public String doPrint(int mode, int position) {
        // connected is set only by the connect methods; a closed or failed link also stops here.
        if (!connected || !connection.opened) {
            return "Invalid Device";
        }

        // printerMode decides where the form feed goes. Mode 0 sends GAP-SENSE and FORM before
        // PRINT, while mode 1 sends the single byte 0x0E after it. A position of 0 or less skips
        // both. The "Ok" result does not reflect whether the writes succeeded.
        if (printerMode != 1 && position > 0) {
            sendText("GAP-SENSE\r\nFORM\r\n");
        }

        sendText(mode == 0 ? "PRINT\r\n" : "POPRINT\r\n");

        if (printerMode == 1 && position > 0) {
            sendBytes(new byte[]{0x0E});
        }

        return "Ok";
    }

    /**
     * form_cpcl 换页
     */
    public void printFormFeed() {
        if(!connection.opened) {
            return;

        }

        // Sends a complete page on its own: a header with zero height and a 576-dot page width,
        // then GAP-SENSE, FORM and PRINT. It therefore needs no beginPage or doPrint call.
        String pagePrint = "! 0 200 200 0 1\r\nPAGE-WIDTH 576\r\nGAP-SENSE\r\nFORM\r\nPRINT\r\n";
        sendText(pagePrint);
    }

    /**
     * 输出条形码
     * @param x_start     x坐标
     * @param y_start     y坐标
     * @param content     内容
     * @param codeType    条形码类型
     * @param rotateAngle 条形码旋转方向
     * @param width       条码宽度
     * @param height      条码高度
     */
    public void drawBarcode(int x_start, int y_start, String content, int codeType, int rotateAngle, int width,
                               int height){
    	// rotateAngle 1 or 3 selects VB; 0, 2 and any other value keep B. codeType 1 and any
    	// unlisted value fall through to code 128.
    	String cmdStr = "B";
        if (rotateAngle == 0 || rotateAngle == 2)
            cmdStr = "B";
        else if (rotateAngle == 1 || rotateAngle == 3)
            cmdStr = "VB";
        switch (codeType) {
            case 0:
                cmdStr += " 39";
                break;
            case 2:
                cmdStr += " 93";
                break;
            case 3:
                cmdStr += " CODABAR";
                break;
            case 4:
                cmdStr += " EAN8";
                break;
            case 5:
                cmdStr += " EAN13";
                break;
            case 6:
                cmdStr += " UPCA";
                break;
            case 7:
                cmdStr += " UPCE";
                break;
            case 8:
                cmdStr += " I2OF5";
                break;
            default:
                cmdStr += " 128";
                break;
        }
        // width is sent minus one, then a fixed 2, then height and position. Example: codeType 5,
        // rotateAngle 1, width 3, height 50 at 10,20 with "123" sends "VB EAN13 2 2 50 10 20 123".
        cmdStr += " " + (width - 1) + " 2 " + height + " " + x_start + " " + y_start + " " + content + "\r\n";
        sendText(cmdStr);
    }

    /**
	 * drawQrCode 输出QR码
	 * 
	 * @param x_start
	 *            x坐标
	 * @param y_start
	 *            y坐标
	 * @param content
	 *            内容
	 * @param rotateAngle
	 *            旋转方向
	 * @param cellWidth
	 *            单元格大小，范围2-20
	 * @param identify
	 *            纠错等级 0为L，1为M，2为Q，其他为H，同时作为SETQRVER参数
	 */
    public void drawQrCode(int x_start, int y_start, String content, int rotateAngle, int cellWidth, int identify) {
        String cmdStr = "B";
        int qrCellWidth = 2;

        // The cell size is clamped to 2 to 20: cellWidth 1 becomes 2 and 25 becomes 20.
        qrCellWidth = cellWidth;
        if(qrCellWidth < 2) {
            qrCellWidth = 2;

        }

        if(qrCellWidth > 20) {
            qrCellWidth = 20;

        }

        // identify is sent unchanged in SETQRVER, ended by \n only, and is reused to choose the
        // error level letter.
        sendText("SETQRVER " + identify + "\n");

        if (rotateAngle == 0 || rotateAngle == 2) {
            cmdStr = "B";
        } else if (rotateAngle == 1 || rotateAngle == 3) {
            cmdStr = "VB";
        }

        String errorLevel = "";

        switch (identify) {
        case 0:
            errorLevel = "L";
            break;

        case 1:
            errorLevel = "M";
            break;

        case 2:
            errorLevel = "Q";
            break;

        default:
            errorLevel = "H";
            break;

        }

        // Example: position 10,20 with identify 1 and cell 25 gives "B QR 10 20 M 2 U 20", then
        // "MA," plus the content on the next line, then ENDQR.
        cmdStr += " QR " + x_start + " " + y_start + " M 2" + " U " + qrCellWidth + "\n" + errorLevel + "A," + content
                + "\nENDQR\r\n";

        sendText(cmdStr);
    }

    /**
	 * drawBox 画框
	 * 
	 * @param weight
	 * @param x_start
	 * @param y_start
	 * @param x_end
	 * @param y_end
	 */
    public void drawBox(int weight, int x_start, int y_start, int x_end, int y_end) {
        // Only x values above MAX_WIDTH_PIXEL are cut down to it; y values and negative x pass
        // through unchanged. The weight is sent last.
        x_start = x_start > MAX_WIDTH_PIXEL ? MAX_WIDTH_PIXEL : x_start;
        x_end = x_end > MAX_WIDTH_PIXEL ? MAX_WIDTH_PIXEL : x_end;

        sendText("BOX " + x_start + " " + y_start + " " + x_end + " " + y_end + " " + weight + "\r\n");
    }

    /**
     * Largest x coordinate that drawBox and drawLine send. 575 is the last dot index of the
     * 576-dot width that printFormFeed uses.
     */
    static final int MAX_WIDTH_PIXEL = 575;

    /**
     * drawLine 画线
     *
     * @param weight    线的厚度(单个点)
     * @param x_start   画线起始X坐标
     * @param y_start   画线起始Y坐标
     * @param x_end     画线结束X坐标
     * @param y_end     画线结束Y坐标
     * @param solid     true为实线，false为虚线
     */
    public void drawLine(int weight, int x_start, int y_start, int x_end, int y_end, boolean solid) {
        x_start = x_start > MAX_WIDTH_PIXEL? MAX_WIDTH_PIXEL : x_start;
        x_end = x_end > MAX_WIDTH_PIXEL? MAX_WIDTH_PIXEL : x_end;

        // solid picks LINE and false picks LPLINE; the same clamping as drawBox applies.
        String cmd = (solid ? "LINE " : "LPLINE ") + x_start + " " + y_start + " " + x_end + " " + y_end + " " + weight + "\r\n";

        sendText(cmd);
    }

    public void beginPage(int printingWidth, int lableLength) {
        // lableLength fills the height field of the page header and printingWidth goes into
        // PAGE-WIDTH. Draw commands sent afterwards come before the PRINT or POPRINT that doPrint
        // sends.
        sendText("! 0 200 200 " + lableLength + " 1\r\nPAGE-WIDTH " + printingWidth + "\r\n");
    }

    /**
     * 逐行打包图像，缓冲满1024字节或到图像末尾时发送一条EG指令
     */
    public void drawBitmapLines(int x_start, int y_start, int width, int height, Bitmap bitmap) {
        // Packs rows the same way as packBitmapBits but sends them as hex text in EG commands
        // instead of binary. (width - 1) / 8 + 1 equals width / 8 rounded up for any width of 1 or
        // more.
        int widthInByte = (width - 1) / 8 + 1;

        byte[] img = new byte[widthInByte * height];

        int blockHeight = 0;
        int startLine = 0;

        int w, h;
        int colorValue;
        int startByte = 0;
        int endByte = 0;

        for(h = 0; h < height; h++) {
            for(w = 0; w < width; w++) {
                endByte = h * widthInByte + w / 8;
                // Alpha is masked off and the 24-bit color is compared as one integer, so red
                // decides almost alone. Red 0x2E with green and blue at 0xFF gives 0x2EFFFF, which
                // is below 0x2F2F2F and prints black, while 0x300000 does not.
                colorValue = bitmap.getPixel(w, h) & 0x00FFFFFF;

                if (colorValue < 0x2F2F2F) {
                    img[endByte] |= 0x80 >> (w % 8);
                } else {
                    img[endByte] &= ~(0x80 >> (w % 8));
                }
            }

            blockHeight++;

            // Rows collect until the block reaches 1024 bytes or the last row is packed. Example:
            // width 384 is 48 bytes per row. 21 rows hold 1008 bytes and the 22nd makes 1056, so
            // 22 rows go in one EG command as 2112 hex digits at y_start + startLine.
            if ((blockHeight * widthInByte) < 1024 && h != (height - 1)) {
                // 如果缓冲没满 和没到结尾 继续
            } else {
                sendText("EG " + widthInByte + " " + blockHeight + " " + x_start + " " + (y_start + startLine) + " "
                        + bytesToHex(copyBytes(img, startByte, (endByte - startByte + 1))) + "\r\n");
                startLine = h + 1;
                blockHeight = 0;
                // Each row's pass leaves endByte on that row's last byte, so startByte to endByte
                // always covers whole rows. The next block starts at the byte after the last one
                // sent and at row h + 1.
                startByte = endByte + 1;
            }
        }
    }


    /**
     * 延时后关闭打印机连接
     *
     */
    public boolean checkConnection() {
        // Pauses 100 ms, then closes the link and returns the close result, or returns false if
        // the link was not open. The connected flag is not cleared here; doPrint still refuses
        // because it also checks that the link is open.
        if(connection.opened) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return connection.closeConnection();
        }

        return false;
    }

    public void printBitmap(int x_start, int y_start, int width, int height, Bitmap bitmap) {

        int w = ((width % 8) == 0) ? (width / 8) : (width / 8 + 1);
        // Same limits as printCompressedBitmap: more than 999 bytes per row, a height above 65535,
        // or a bitmap smaller than the area sends nothing. Otherwise the packed rows go
        // uncompressed after a CG header that carries bytes per row, so width 200 sends 25.
        if ((w > 999) | (height > 65535) | (bitmap.getWidth() < width) | (bitmap.getHeight() < height)) {
        } else {
            byte[] bitmapBinary = packBitmapBits(bitmap, width, height);
            String cmdString = "CG " + w + " " +
                    height + " " + x_start +
                    " " + y_start + " ";
            sendText(cmdString);
            sendBytes(bitmapBinary);
            sendText("\r\n\r\n");
        }
    }

    public boolean isConnected() {
        // Reads only the link's opened flag, not the connected flag that doPrint also requires.
        return connection.opened;
    }

    /**
     * 查询打印机状态
     *
     * @return 状态描述
     */
    public String getPrinterStatus() {
        // Sends 0x10 0x04 0x05 and reads a 2-byte reply, with 2000 as the timeout argument. A
        // first byte of 0, or the ASCII pair "OK", means ready. Otherwise the bits are tested in a
        // fixed order and only the first match is reported, so 0x03 has both 0x02 and 0x01 set and
        // returns Overheat, not NoPaper. A byte with none of the tested bits, such as 0x20, gives
        // "OK".
        if (connection.opened) {
            byte[] cmd = {0x10, 0x04, 0x05};
            connection.clearState();
            if (!connection.write(cmd, 0, 3)) {
                return "Print Write Error";
            }

            byte[] reply = new byte[2];
            if (!connection.readWithTimeout(reply, 2, 2000)) {
                return "Print Read Error";
            }

            if (reply[0] == 0) {
                return "OK";
            }

            if (reply[0] == 'O' && reply[1] == 'K') {
                return "OK";
            }

            if ((reply[0] & 0x02) != 0) {
                return "Overheat";
            }

            if ((reply[0] & 0x10) != 0) {
                return "CoverOpened";
            }

            if ((reply[0] & 0x01) != 0) {
                return "NoPaper";
            }

            if ((reply[0] & 0x08) != 0) {
                return "Printing";
            }

            if ((reply[0] & 0x04) != 0) {
                return "BatteryLow";
            }

            return "OK";
        }

        return "Printer is disconnect";
    }

    public String getPrinterType() {
        // Fixed type string that does not depend on the connected printer's name.
        return "QR";
    }
}
