package ixlavik.cpcl;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * Builds one CPCL page in memory. Draw calls append command bytes to listData, and getPageData
 * wraps them with the header from setPage and a closing PRINT.
 */
public class _PrinterPageImpl {

	private byte[] totalData = new byte[128 * 1024]; // 用于打印前的指令集合
	private int totalDataLen = 0;

	private byte[] listData = new byte[128 * 1024]; // 用于接收用户输入的指令缓存
	private int listDataLen = 0;

	private String begin;
	private String end;

	public _PrinterPageImpl() {
		this.listDataLen = 0;
	}

	/**
	 * 设置当前页面的宽度和高度
	 * width 宽度（单位点） height 高度（单位点）
	 * 
	 */
	public void setPage(int width, int height) {

		// Page height goes into the header line and width into PAGE-WIDTH. setPage must run before
		// getPageData, which reads begin.
		begin = String.format("! 0 200 200 %d 1\r\n" + "PAGE-WIDTH %d \r\n",
				height, width);

	}

	/**
	 * 清除页面内容
	 */
	public void clear() {
		this.listDataLen = 0;
	}

	/**
	 * 
	 * @param startX
	 *            直线的起点X 坐标
	 * @param startY
	 *            直线的起点Y 坐标
	 * @param endX
	 *            直线的终点X 坐标
	 * @param endY
	 *            直线的终点Y 坐标
	 * @param width
	 *            直线的宽度
	 */
	public void drawLine(int startX, int startY, int endX, int endY, int width) {
		this.add(String.format("LINE %d %d %d %d %d\r\n", startX, startY, endX,
				endY, width).getBytes());
	}

	/**
	 * 
	 * @param startX
	 *            矩形左边框的起点X 坐标
	 * @param startY
	 *            矩形左边框的起点Y 坐标
	 * @param endX
	 *            矩形右边框X 坐标
	 * @param endY
	 *            矩形下边框Y 坐标
	 * @param width
	 *            边框粗细
	 */
	public void drawbox(int startX, int startY, int endX, int endY, int width) {
		this.add(String.format("BOX %d %d %d %d %d\r\n", startX, startY, endX,
				endY, width).getBytes());
	}

	/**
	 * 
	 * @param x
	 *            字体放大倍数
	 * @param y
	 *            字体放大倍数
	 */
	public void textScaleXY(int x, int y) {
		this.add(String.format("SETMAG %d %d\r\n", x, y).getBytes());
	}

	/**
	 * 
	 * @param xPos
	 *            文字绘制的X 坐标
	 * @param yPos
	 *            文字绘制的Y 坐标
	 * @param content
	 *            文字内容 GBK格式
	 * @param size
	 *            字体大小 值范围1--9
	 * @param orientation
	 *            字体角度 0：代表0度， 1：代表90度 ，2：代表180度 3：代表270度
	 *            ,如没有设置，默认为0度
	 */
	public void drawText(int xPos, int yPos, String content, int size,
			int orientation, boolean isBold, boolean isUnderLine,
			boolean isReverse) {
		int width = 12;
		int height = 24;
		// 指令中使用的字体编号
		int font = 24;
		// Filled only for size 4 and read only when computing the inverse width.
		int countAscii = 0;
		if (isUnderLine) {
			this.add("UNDERLINE ON\r\n".getBytes());
		}
		if (isBold) {
			this.add("SETBOLD 1\r\n".getBytes());
		}
		if (size == 1) {
			this.add("SETMAG 0 0\r\n".getBytes());
			width = 8;
			height = 16;
			font = 55;
		} else if (size == 2) {
			this.add("SETMAG 0 0\r\n".getBytes());
			width = 10;
			height = 20;
			font = 20;
		} else if (size == 3) {
			this.add("SETMAG 0 0\r\n".getBytes());
			width = 12;
			height = 24;
			font = 24;
		} else if (size == 4) {
			this.add("SETMAG 0 0\r\n".getBytes());
			width = 14;
			height = 28;
			font = 28;
			char[] temp = content.toCharArray();
			for (int i = 0; i < temp.length; i++) {
				// The 'A'..'z' range also counts the six characters between 'Z' and 'a'.
				if ((temp[i] >= 'A') && (temp[i] <= 'z')) {
					countAscii++;
				}
				if ((temp[i] >= '0') && (temp[i] <= '9')) {
					countAscii++;
				}
			}

		} else if (size == 5) {
			this.add("SETMAG 0 0\r\n".getBytes());
			width = 16;
			height = 32;
			font = 56;
		} else if (size == 6) {
			this.add(String.format("SETMAG %d %d\r\n", 2, 2).getBytes());
			width = 24;
			height = 48;
			font = 24;
		} else if (size == 7) {
			this.add(String.format("SETMAG %d %d\r\n", 2, 2).getBytes());
			width = 32;
			height = 64;
			font = 56;
		} else if (size == 8) {
			this.add(String.format("SETMAG %d %d\r\n", 3, 3).getBytes());
			width = 48;
			height = 96;
			font = 56;
		} else if (size == 9) {
			this.add(String.format("SETMAG %d %d\r\n", 2, 2).getBytes());
			width = 28;
			height = 56;
			font = 28;
		} else {
			this.add("SETMAG 0 0\r\n".getBytes());
			width = 12;
			height = 24;
			font = 24;
		}
		String mCmd = null;
		switch (orientation) {
		case 0:
			mCmd = "T";
			break;
		case 1:
			mCmd = "VT";
			break;
		case 2:
			mCmd = "T180";
			break;
		case 3:
			mCmd = "T270";
			break;

		default:
			mCmd = "T";
			break;
		}

		// font is the printer font number, not the dot height. Content is encoded as GBK together
		// with the command.
		String string = String.format("%s %s %s %d %d %s\r\n", mCmd, font, 0,
				xPos, yPos, content);
		byte[] temp = null;

		try {
			temp = string.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
		}
		if (temp != null) {
			this.add(temp);
		}
		if (isReverse) {
			byte[] temp2;
			try {
				temp2 = content.getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				return;
			}
			if (temp2 == null) {
				return;
			}
			// Width of the inverse band. Only size 4 fills countAscii, where letters and digits
			// count 15 dots and other GBK bytes count width. For example, "AB12中" is 6 GBK bytes
			// with countAscii 4, giving 14*2 + 15*4 = 88. Other sizes use width * bytes, so size 3
			// with "AB" gives 24. The start and end y are both yPos, and the line thickness is the
			// font height.
			INVERSE(xPos, yPos, xPos + (countAscii > 0 ? width
					* (temp2.length - countAscii) + 15 * countAscii : width
					* temp2.length), yPos, height);
		}
		// Emitted after the text and any inverse line, so later commands start at normal
		// magnification.
		this.add("SETMAG 0 0\r\n".getBytes());
		if (isUnderLine) {
			this.add("UNDERLINE OFF\r\n".getBytes());
		}
		if (isBold) {
			this.add("SETBOLD 0\r\n".getBytes());
		}

	}

	/**
	 * 
	 * @param xPos
	 *            区域的开始X 坐标
	 * @param yPos
	 *            区域的开始Y 坐标
	 * @param xEnd
	 *            区域的结束X 坐标
	 * @param yEnd
	 *            区域的结束Y 坐标
	 * @param content
	 *            绘制的内容 GBK 格式
	 * @param size
	 *            字体大小 值1--9
	 */
	public void drawBoxText(int xPos, int yPos, int xEnd, int yEnd,
			String content, int size, boolean isBold, boolean underline,
			int leftSpace, int interval) {
		int width = 12;
		int height = 24;
		switch (size) {
		case 1:
			width = 8;
			height = 16;
			break;
		case 2:
			width = 10;
			height = 20;
			break;
		case 4:
			width = 14;
			height = 28;
			break;
		case 5:
			width = 16;
			height = 32;
			break;
		case 6:
			width = 24;
			height = 48;
			break;
		case 7:
			width = 32;
			height = 64;

			break;
		case 8:
			width = 48;
			height = 96;
			break;
		case 9:
			width = 28;
			height = 56;
			break;
		}
		int mHeight = yEnd - yPos;
		int mWidth = xEnd - xPos;
		// Clamps a reversed box to width 0, so every character then forces a wrap.
		if (mWidth < 0) {
			mWidth = 0;
		}
		byte[] tempSrc = null;
		int lastWriteLineNumber = 0;
		int index = 0;
		// Starts at 1 and stops before the last character, which the tail call after the loop
		// draws. With content of length 0 or 1 the loop never runs; a single character is then
		// drawn by the tail call alone.
		for (int contentEndIndex = 1; contentEndIndex < content.length(); contentEndIndex++) {
			// Stops before starting a line that would pass yEnd. For example, with yPos 0, height
			// 24, interval 6 and yEnd 100, the fourth line needs 0 + 30*4 = 120 > 100, so only
			// three lines print.
			if ((yPos + (height + interval) * (lastWriteLineNumber + 1)) > yEnd) { // over height
				return;
			}
			try {
				tempSrc = content.substring(index, contentEndIndex).getBytes(
						"gbk");
			} catch (UnsupportedEncodingException e) {
				return;
			}
			if (tempSrc == null) {
				break;
			}
			// Wraps once the next character might not fit. With width 12, leftSpace 0 and mWidth
			// 200, this triggers at 16 GBK bytes. The emitted line excludes the character at
			// contentEndIndex, and leftSpace only indents the first line.
			if (leftSpace + width * (tempSrc.length + 1) > mWidth) {
				drawText(xPos + leftSpace, yPos + (height + interval)
						* lastWriteLineNumber,
						content.substring(index, contentEndIndex), size, 0,
						isBold, underline, false);
				lastWriteLineNumber++;
				index = contentEndIndex;
				leftSpace = 0;
			}
		}

		if ((yPos + (height + interval) * (lastWriteLineNumber + 1)) > yEnd) { // over height
			return;
		}
		if (index < content.length()) {

			drawText(xPos + leftSpace,
					yPos + (height + interval) * lastWriteLineNumber,
					content.substring(index), size, 0, isBold, underline, false);
		}
	}

	/**
	 * 
	 * @param xPos
	 *            一维码绘制的X 坐标
	 * @param yPos
	 *            一维码绘制的Y 坐标
	 * @param content
	 *            一维码的内容
	 * @param type
	 *            一维码的类型
	 * @param orientation
	 *            打印方向 , 0：代表0度， 90：代表90度 ，180：代表180度 270：代表270度 ,如没有设置，默认为0度
	 * @param widthScale
	 *            窄条码的宽度
	 * @param heightScale
	 *            条码高度
	 */
	public void drawBarcode1D(int xPos, int yPos, String content, String type,
			int orientation, int widthScale, int heightScale) {
		String mCmd = "BARCODE";
		// Angles other than 0, 90, 180 and 270 fall back to BARCODE.
		switch (orientation) {
		case 0:
			mCmd = "BARCODE";
			break;
		case 90:
			mCmd = "VBARCODE";
			break;
		case 180:
			mCmd = "BARCODE1";
			break;
		case 270:
			mCmd = "VBARCODE1";
			break;
		}
		this.add(String.format("%s %s %d 1 %d %d %d %s\r\n", mCmd, type,
				widthScale, heightScale, xPos, yPos, content).getBytes());
	}

	/**
	 * 
	 * @param xPos
	 *            二维码绘制的X 坐标
	 * @param yPos
	 *            二维码绘制的Y 坐标
	 * @param content
	 *            条码内容
	 * @param widthScale
	 *            二维码模块宽度
	 * @param number
	 *            纠错等级
	 * @param orientation
	 *            角度(0和1。0为水平方向，1为垂直方向)
	 */
	public void drawBarcodeQR(int xPos, int yPos, String content,
			int widthScale, String number, int orientation) {
		// m fills the "M" field of the QR command. widthScale fills "U".
		int m = 2;
		this.add(String.format("%s QR %d %d M %d U %d\r\n",
				orientation == 1 ? "VBARCODE" : "BARCODE", xPos, yPos, m,
				widthScale).getBytes());
		// number is written directly before "A," and the GBK content follows on the same line.
		this.add(String.format("%sA,", number).getBytes());
		byte[] temp = null;
		try {
			temp = content.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
		}
		if (temp != null) {
			this.add(temp);
		}
		this.add("\r\n".getBytes());
		this.add("ENDQR\r\n".getBytes());
	}

	/**
	 * 
	 * @param xPos
	 *            反白文字绘制的X 坐标
	 * @param yPos
	 *            反白文字绘制的Y 坐标
	 * @param content
	 *            文字内容 反白文字内容
	 * @param size
	 *            字体大小 值范围1--20
	 * @param orientation
	 *            字体角度 0：代表0度， 1：代表90度 ，2：代表180度 3：代表270度
	 *            ,如没有设置，默认为0度
	 */
	public void drawBackText(int xPos, int yPos, String content,
			String taskNumber, int size, int orientation, boolean isBold,
			int landscape) {
		// landscape is passed through unchanged as the BACKGROUND value.
		this.add(String.format("BACKGROUND %d\r\n", landscape).getBytes());
		int height = 24;
		if (size == 1) {
			height = 55;
			this.add("SETMAG 0 0\r\n".getBytes());
		} else if (size == 2) {
			height = 20;
			this.add("SETMAG 0 0\r\n".getBytes());
		} else if (size == 3) {
			height = 24;
			this.add("SETMAG 0 0\r\n".getBytes());
		} else if (size == 4) {
			height = 28;
			this.add("SETMAG 0 0\r\n".getBytes());
		} else if (size == 5) {
			height = 56;
			this.add("SETMAG 0 0\r\n".getBytes());
		} else if (size == 6) {
			this.add(String.format("SETMAG %d %d\r\n", 2, 2).getBytes());
			height = 24;
		} else if (size == 7) {
			this.add(String.format("SETMAG %d %d\r\n", 2, 2).getBytes());
			height = 56;
		} else if (size == 8) {
			this.add(String.format("SETMAG %d %d\r\n", 3, 3).getBytes());
			height = 56;
		} else if (size == 9) {
			this.add(String.format("SETMAG %d %d\r\n", 2, 2).getBytes());
			height = 28;
		} else if (size == 10) {
			this.add(String.format("SETMAG %d %d\r\n", 5, 5).getBytes());
			height = 56;
		} else if (size == 11) {
			this.add(String.format("SETMAG %d %d\r\n", 4, 4).getBytes());
			height = 56;
		} else if (size == 12) {
			this.add(String.format("SETMAG %d %d\r\n", 3, 3).getBytes());
			height = 28;
		} else if (size == 13) {
			this.add(String.format("SETMAG %d %d\r\n", 4, 4).getBytes());
			height = 28;
		} else if (size == 14) {
			this.add(String.format("SETMAG %d %d\r\n", 5, 5).getBytes());
			height = 28;
		} else if (size == 15) {
			this.add(String.format("SETMAG %d %d\r\n", 6, 6).getBytes());
			height = 28;
		} else if (size == 16) {
			this.add(String.format("SETMAG %d %d\r\n", 8, 8).getBytes());
		} else if (size == 17) {
			this.add(String.format("SETMAG %d %d\r\n", 9, 9).getBytes());
		} else if (size == 18) {
			this.add(String.format("SETMAG %d %d\r\n", 10, 10).getBytes());
		} else if (size == 19) {
			this.add(String.format("SETMAG %d %d\r\n", 11, 11).getBytes());
		} else if (size == 20) {
			this.add(String.format("SETMAG %d %d\r\n", 12, 12).getBytes());
		} else {
			this.add("SETMAG 0 0\r\n".getBytes());
		}
		if (isBold) {
			this.add("SETBOLD 1\r\n".getBytes());
		}
		String mCmd = null;
		switch (orientation) {
		case 0:
			mCmd = "BKT";
			break;
		case 1:
			mCmd = "BKT90";
			break;
		case 2:
			mCmd = "BKT180";
			break;
		case 3:
			mCmd = "BKT270";
			break;

		default:
			mCmd = "BKT";
			break;
		}

		// height here is the font number for BKT. Sizes 16–20 and unknown sizes keep 24.
		String string = String.format("%s %s %s %d %d %s\r\n", mCmd, height, 0,
				xPos, yPos, content);
		byte[] temp = null;

		try {
			temp = string.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
		}
		if (temp != null) {
			this.add(temp);
		}

		if (isBold) {
			this.add("SETBOLD 0\r\n".getBytes());
		}
		this.add("SETMAG 0 0\r\n".getBytes());
		return;
	}

	public int getCpclLen() {
		return totalDataLen;
	}

	/**
	 * 
	 * @param rotate90
	 *            旋转90度 1 为是 0 为否
	 * @param sensor
	 *            纸张定位方式 0：不定位 1：间隙 2：黑标 3：左侧黑标
	 * @return 打印一张的CPCL 数据指令
	 */
	public byte[] getPageData(int rotate90, int sensor) {
		// Appended to begin, which is kept until the next setPage. Calling this again without
		// setPage adds the rotate line once more.
		if (rotate90 == 1) {
			begin += String.format("ZPROTATE90\r\n");
		}
		String cmd = null;

		if (sensor == 0) {
		} else if (sensor == 1) {
			cmd = "GAP-SENSE\r\n" + "FORM\r\n";
		} else if (sensor == 2) {
			cmd = "BAR-SENSE\r\n" + "FORM\r\n";
		} else if (sensor == 3) {
			cmd = "BAR-SENSE LEFT\r\n" + "FORM\r\n";
		}

		// Paper-sensing commands go at the end of the body, just before PRINT.
		if (cmd != null) {
			this.add(cmd.getBytes());
		}
		end = String.format("PRINT\r\n");
		// Valid page bytes are the first getCpclLen() bytes of the returned array (128 KiB, or the
		// page's size when larger). The rest is stale data from earlier pages.
		totalDataLen = begin.length() + this.listDataLen + end.length();
		if (totalDataLen > totalData.length) {
			totalData = new byte[totalDataLen];
		}
		System.arraycopy(begin.getBytes(), 0, totalData, 0, begin.length());
		System.arraycopy(listData, 0, totalData, begin.length(), listDataLen);
		System.arraycopy(end.getBytes(), 0, totalData, begin.length()
				+ listDataLen, end.length());
		// Empties the body so the next page starts fresh, while begin is reused.
		listDataLen = 0;
		return this.totalData;

	}

	/**
	 * Appends at listDataLen; listData grows beyond its first 128 KiB when a page needs more.
	 */
	private void add(byte[] data) {
		if (listDataLen + data.length > listData.length) {
			listData = Arrays.copyOf(listData, Math.max(listData.length * 2, listDataLen + data.length));
		}
		System.arraycopy(data, 0, listData, this.listDataLen, data.length);
		listDataLen += data.length;
	}

	private void INVERSE(int xPos, int yPos, int xEnd, int yEnd, int lineWidth) {
		this.add(String.format("INVERSE-LINE %d %d %d %d %d\r\n", xPos, yPos,
				xEnd, yEnd, lineWidth).getBytes());
	}

	/**
	 * 
	 * @param data
	 *            bitmap 内存
	 * @param bitmapWidth
	 *            图片宽度
	 * @param bitmapHeight
	 *            图片高度
	 * @param xPos
	 *            打印图片x坐标
	 * @param yPos
	 *            打印图片y坐标
	 * @param orientation
	 *            打印方向 , 0：水平方向， 1：垂直方向
	 */
	public void drawBitmap(byte[] data, int bitmapWidth, int bitmapHeight,
			int xPos, int yPos, int orientation) {
		// Bytes per row, rounded up. For example, a width of 10 dots needs 2 bytes.
		int b_width = (bitmapWidth + 7) / 8;
		int size = b_width * bitmapHeight;
		byte[] mGray = new byte[size];
		String mCmd = "EG";
		switch (orientation) {
		case 0:
			mCmd = "EG";
			break;
		case 1:
			mCmd = "VEG";
			break;
		}
		String head = String.format("%s %d %d %d %d ", mCmd, b_width,
				bitmapHeight, xPos, yPos);
		String bitmap_str = "";
		// Sends size bytes as two hex characters each. Short data is padded with zero bytes, and
		// data beyond size is ignored.
		for (int i = 0; i < size; ++i) {
			// 数据不足的部分补 0
			if (i + 1 > data.length) {
				mGray[i] = 0;
			} else {
				mGray[i] = data[i];
			}
			bitmap_str += ByteToString(mGray[i]);
		}
		bitmap_str += "\r\n";
		this.add(head.getBytes());
		this.add(bitmap_str.getBytes());
	}

	/**
	 * 
	 * @param image
	 *            图片Bitmap
	 * @param xPos
	 *            打印图片x坐标
	 * @param yPos
	 *            打印图片y坐标
	 * @param orientation
	 *            打印方向 , 0：水平方向， 1：垂直方向
	 */
	public void drawBitmap_eg(Bitmap image, int xPos, int yPos, int orientation) {
		int width = image.getWidth();
		int height = image.getHeight();
		int b_width = (width + 7) / 8;
		int PIXEL = width * height;
		int[] mIntPix = new int[PIXEL];
		int size = b_width * height;
		byte[] mGray = new byte[size];
		image.copyPixelsToBuffer(IntBuffer.wrap(mIntPix));
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				int temp = mIntPix[width * i + j];
				// Weighted grey from bits 16–23, 8–15 and 0–7, rounded by the +50. For example,
				// 0xFF0000 gives (255*30 + 50)/100 = 77, below 128, so the dot prints.
				int grey = ((temp >> 16 & 0xFF) * 30
						+ ((temp >> 8) & 0xFF) * 59
						+ (temp & 0xFF) * 11 + 50) / 100;
				if (grey < 128) {
					// The most significant bit is the leftmost pixel. For example, j = 9 sets mask
					// 0x40 in byte 1 of the row.
					mGray[i * b_width + j / 8] |= 0x80 >> (j % 8);
				}
			}
		}
		String mCmd = "EG";
		switch (orientation) {
		case 0:
			mCmd = "EG";
			break;
		case 1:
			mCmd = "VEG";
			break;
		}
		String head = String.format("%s %d %d %d %d ", mCmd, b_width, height,
				xPos, yPos);
		String bitmap_str = "";
		for (int i = 0; i < size; ++i) {
			bitmap_str += ByteToString(mGray[i]);
		}
		bitmap_str += "\r\n";
		this.add((head + bitmap_str).getBytes());
	}

	/**
	 * 
	 * @param mBitmap
	 *            彩色图片Bitmap
	 * @param xPos
	 *            打印图片x坐标
	 * @param yPos
	 *            打印图片y坐标
	 * @param orientation
	 *            打印方向 , 0：水平方向， 1：垂直方向
	 */
	public void drawBitmap_cg(Bitmap mBitmap, int xPos, int yPos,
			int orientation) {
		if (mBitmap == null) {
			return;
		}
		int width = (mBitmap.getWidth() + 7) / 8;
		byte[] mGray = new byte[width * mBitmap.getHeight()];
		int[] mIntPix = new int[mBitmap.getWidth() * mBitmap.getHeight()];
		// Reads the pixels whatever the bitmap's format, and only opaque black prints a dot.
		mBitmap.getPixels(mIntPix, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		for (int i = 0; i < mBitmap.getWidth(); ++i) {
			for (int j = 0; j < mBitmap.getHeight(); ++j) {
				if ((mIntPix[mBitmap.getWidth() * j + i]) == 0xFF000000) { // 黑色
					mGray[j * width + i / 8] |= 0x80 >> (i % 8);
				}
			}
		}
		String mCmd = "CG";
		switch (orientation) {
		case 0:
			mCmd = "CG";
			break;
		case 1:
			mCmd = "VCG";
			break;
		}
		// CG sends mGray as raw bytes after this header, not as hex like EG.
		String head = String.format("%s %d %d %d %d \n", mCmd, width,
				mBitmap.getHeight(), xPos, yPos);
		this.add((head).getBytes());
		this.add(mGray);
		this.add("\r\n".getBytes());

	}

	private String ByteToString(byte binByte)

	{

		String mStr = "";

		// High nibble first. The & 0x0F removes sign extension, so (byte)0xA5 >> 4 = -6 becomes 10
		// and gives "A5".
		mStr += IntToHex((byte) ((binByte >> 4) & 0x0F));

		mStr += IntToHex((byte) (binByte & 0x0F));

		return mStr;

	}

	private String IntToHex(byte binByte) {

		String mChar = "";

		switch (binByte) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			// Adding 48 maps 0–9 to the characters '0'–'9'.
			mChar = Character.toString((char) (binByte + 48));
			break;
		case 10:
			return "A";
		case 11:
			return "B";
		case 12:
			return "C";
		case 13:
			return "D";
		case 14:
			return "E";
		case 15:
			return "F";
		default:
			Log.d("long", "ch is error ");
		}
		return mChar;
	}

}
