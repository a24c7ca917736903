/*
 * Adapts the ZTOPrinter interface to a Bluetooth label printer: draw calls become calls on a
 * static _PrinterPageImpl page builder, except drawBigBitmap, which queues bitmaps in
 * listDrawBitmap. print sends either the queued bitmaps as compressed raster data or the built
 * page over the connected PrinterInterface. Connecting, printing and firmware queries are made
 * blocking by polling: the caller's thread sleeps in 5 ms steps until the observer callbacks set
 * the volatile msgflag or msgString. msgflag is shared by the connect wait (1 connected, 0
 * disconnected) and the status wait (1 ready, 0 error, 2 paused). The expected order is init,
 * connect, setPageSize, the draw calls, then print.
 */
package ixlavik.cpcl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.brivitro.printer.DeviceInfo;
import com.brivitro.printer.ZTOPrinter;
import com.brivitro.printer.listener.ConnectListener;
import com.brivitro.printer.listener.PrintListener;

import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class zkBluetoothPrinter implements ZTOPrinter, PrinterObserver {

	/**
	 * Reported to callers as the SDK version in deviceInfo on each connect.
	 */
	private String vison = "ixlavikPrinter_1_24";
	/**
	 * Last non-status reply from the printer, decoded as text by printerReadMsgCallback;
	 * getFirmwareVersion and getCurrentBattery wait for it to become non-null. volatile so the
	 * polling loops see writes made by the callbacks.
	 */
	private volatile String msgString = null;
	/**
	 * -1 means no answer yet; what 0, 1 and 2 mean depends on which wait is running, connect or
	 * getStatus.
	 */
	private volatile int msgflag = -1;
	/**
	 * Static, so every instance of this class draws into the same page buffer.
	 */
	private static _PrinterPageImpl impl = new _PrinterPageImpl();
	BluetoothEdrConfigBean localBluetoothEdrConfigBean;
	PrinterInterface<BluetoothEdrConfigBean> printerInterface;
	private DeviceInfo deviceInfo = new DeviceInfo();
	
	/**
	 * 1 when the connected device's name contains "688", else 0; it picks the alternate font
	 * numbers for text sizes 20 and 32 and for the large watermark sizes.
	 */
	private int  zto588_688 = 0;
	private int  bigmage_printer = 0;
	
	
	
	private ConnectListener connectListener;
    private PrintListener printListener;
    

   
    /**
     * Bitmaps queued by drawBigBitmap; while this is non-empty, print sends these instead of the
     * page built in impl.
     */
    List<DrawBitmapItem> listDrawBitmap = new ArrayList<>() ;
 /**
  * Discards both the page content and the queued bitmaps, so the next print starts from nothing.
  */
 @Override
    public void cleanCache() {
	 impl.clear();
	 listDrawBitmap.clear();
    }

   
    /**
     * The connect and print waits only end early when the observer callbacks below change msgflag
     * or msgString; adding this object to the observer manager is how it asks for those callbacks.
     */
    @Override
    public void init(ConnectListener connectListener) {
        this.connectListener = connectListener;
        PrinterObserverManager.getInstance().add(this);

    }


    /**
     * Blocks the caller for up to about timeoutMillis while the link comes up.
     */
    @Override
    public void connect(BluetoothDevice device, int timeoutMillis) {
        if (printerInterface!=null){
            // If already connected to this same device, it returns without calling onSuccess; a
            // link to any other device is closed first.
            if (printerInterface.getConnectState() ==  ConnectStateEnum.Connected) {
            	//如果已经连上并且就是这个设备，则直接返回
            	if (printerInterface.getBluetoothSocket().getRemoteDevice().equals(device)){
            		return;
            	}
                printerInterface.disConnect();
            }
        }
        
        // A zero timeout reports an error without trying; a negative one skips the wait loop and
        // goes straight to the final disconnect.
        if (timeoutMillis == 0){
        	if (connectListener!=null) connectListener.onError(-1,"The connection is timeout");
        	return;
        }

        // The private overload builds a new interface and starts the connection; its exceptions
        // are only printed, so a failure shows up here as msgflag 0 or as a timeout.
        connect(device);
        msgflag = -1;

        int i = 0;
        // Each pass sleeps 5 ms, so timeoutMillis/5 passes approximate the timeout: 3000 gives 600
        // passes. If every pass ends with msgflag still -1, the connection is closed.
        for (i = 0; i < timeoutMillis / 5; i++) {
            // printerObserverCallback sets 1 when the link is up, and getDevice then blocks
            // further for the firmware query; 0 means it dropped, and that callback has already
            // called onError, so this method returns without a second report.
            if (msgflag == 1) {
                //连接成功
                getDevice();
                if (connectListener!=null) connectListener.onSuccess(deviceInfo);
                return;
            } else if (msgflag == 0) {
            	//连接失败
                return;
            }

            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait without any listener call and leaves the link as it
                // is.
                return;
            }
        }
        
         //连接超时
        this.disConnect(0);
    }

    /**
     * Same flow as the BluetoothDevice overload, but the current link is matched by its MAC
     * address string.
     */
    @Override
    public void connect(String mac, int timeoutMillis) {

        if (printerInterface!=null){
            if (printerInterface.getConnectState() ==  ConnectStateEnum.Connected) {
            	//如果已经连上并且就是这个设备，则直接返回
            	if (printerInterface.getBluetoothSocket().getRemoteDevice().getAddress().equals(mac)){
            		return;
            	}
                printerInterface.disConnect();
            }
        }
        
        if (timeoutMillis == 0){
        	if (connectListener!=null) connectListener.onError(-1,"The connection is timeout");
        	return;
        }
        connect(mac);
        msgflag = -1;

        int i = 0;
        for (i = 0; i < timeoutMillis / 5; i++) {
            if (msgflag == 1) {
                //连接成功
                getDevice();
        		if (connectListener!=null) connectListener.onSuccess(deviceInfo);
                return;
            } else if (msgflag == 0) {
            	//连接失败
                return;
            }

            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }

        //连接超时
        this.disConnect(0);
    }

    /**
     * Closes the current interface if one exists; any listener report arrives later through
     * printerObserverCallback state 0.
     */
    @Override
    public void disConnect(int timeoutMillis) {

        if (printerInterface != null) {
            printerInterface.disConnect();
        }
    }

    /**
     * Returns the shared deviceInfo object, refreshed with the socket and firmware version, only
     * while connected, otherwise null; the firmware query can block for about 8 s (1600 polls of 5
     * ms).
     */
    @Override
    public DeviceInfo getDevice() {

        if (printerInterface == null) {
            return null;
        }

        if (printerInterface.getConnectState() == ConnectStateEnum.Connected) {

            deviceInfo.setSocket(printerInterface.getBluetoothSocket());
            deviceInfo.setCurrentBattery("85");
            String firmware = getFirmwareVersion();
            deviceInfo.setFirmwareVersion(firmware);
            return deviceInfo;
        } else {

            return null;
        }
    }

  
    /**
     * 绘制条码
     * @param x 左顶点坐标
     * @param y 左顶点坐标
     * @param text 打印内容
     * @param type 条码格式
     * @param rotation 旋转角度
     * @param lineWidth 条码线宽
     * @param height 条码高度
     */

    @Override
    public void drawBarCode(int x, int y, String text, int type, int rotation,int lineWidth, int height) {
    	// Only type 0 draws anything, as the "128" symbology; lineWidth is passed reduced by one,
    	// so 3 becomes 2. Other types add nothing to the page.
    	if (type==0) {
    	  impl.drawBarcode1D(x, y, text,"128",rotation, lineWidth-1,  height );
    	}
    }

    /**
     * 绘制线条
     * @param width 线宽
     * @param x 起始x坐标
     * @param y 起始y坐标
     * @param endX 终点x坐标
     * @param endY 终点y坐标
     * @param reverse 是否反转像素值
     */

    @Override
    public void drawLine(int width, int x, int y, int endX, int endY, boolean reverse) {
        // impl takes the line width last, after the end point.
        impl.drawLine(x, y,endX, endY, width);
    }


    /**
     * 绘制文本
     * @param x x坐标
     * @param y y坐标
     * @param text 打印文本
     * @param textSize 文本大小
     * @param rotation 旋转角度
     * @param bold 是否加粗
     * @param reverse 是否反转像素值
     * @param underline 是否打印下划线
     */

    @Override
    public void drawText(int x, int y, String text, int textSize , int rotation, int bold, boolean reverse, boolean underline) {
    	boolean isBold;
    	
    	// Any non-zero bold value turns bold on.
    	if (bold==0) isBold=false;
    	else isBold=true;
    	
    	// Maps the caller's text size to impl's font number: 16 to 1, 24 to 3, 48 to 6, 56 to 9,
    	// while 20 and 32 use 1 and 4 unless zto588_688 is 1, then 2 and 5. Any other size draws
    	// nothing.
    	switch (textSize) {
        case 16:
        	 // impl takes underline before reverse, the opposite order of this method's
        	 // parameters.
        	 impl.drawText(x, y, text, 1, rotation, isBold, underline,  reverse);
             break;
        case 20:
        	if (zto588_688==0) {
        		 impl.drawText(x, y, text, 1, rotation, isBold, underline,  reverse);
        	}
        	else 
        	{
        		 impl.drawText(x, y, text, 2, rotation, isBold, underline,  reverse);
        	}
             break;
        case 24:
        	impl.drawText(x, y, text, 3, rotation, isBold, underline,  reverse);
        	 break;
        case 32:
        	if (zto588_688==0) {
        		 impl.drawText(x, y, text, 4, rotation, isBold, underline,  reverse);
        	}
        	else 
        	{
        		 impl.drawText(x, y, text, 5, rotation, isBold, underline,  reverse);
        	}
        	break;
        case 48:
        	impl.drawText(x, y, text, 6, rotation, isBold, underline,  reverse);
        	break;
        case 56:
        	impl.drawText(x, y, text, 9, rotation, isBold, underline,  reverse);
        	break;
        	
        default:
            break;
    }

    }

    /**
     * 根据框大小居中打印文本
     * @param x1 左上角X点坐标
     * @param y1 左上角Y点坐标
     * @param x2 右下角X点坐标
     * @param y2 右上角Y点坐标
     * @param text 打印文据
     * @param textSize 文本大小
     * @param bold 是否加粗
     * @param reverse 是否反转像素值
     * @param underline 是否打印下划线
     * @param align 是否对齐
     */

    @Override
    public void drawTextForCenter(int x1, int y1, int x2, int y2, String text, int textSize, int bold, boolean reverse, boolean underline, boolean align) {
    	
    	boolean isBold;
    	int slen = 0;
    	
    	// The GBK byte count serves as a width estimate: a CJK character counts 2 bytes, an ASCII
    	// one 1. If the encoding is unavailable, slen stays 0 and the text is treated as
    	// zero-width.
    	try {
			 slen = text.getBytes("GBK").length;			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	// Half a text size per byte: "AB中" is 4 GBK bytes, so at size 24 ww is 48 dots.
    	int ww = (slen* textSize)/2;
    	
    	if (align)
    	{
    		int ww2 = x2-x1;
    		// Horizontal centring only happens when the text fits; wider text keeps x1. With x1=0,
    		// x2=200 and ww=48, x1 becomes 76.
    		if (ww2 > ww)
    		{
    			x1+=(ww2 - ww)/2;
    		}
    		
    		// ww is reused for the box height. A 60-dot box at size 24 moves y1 down 18; a box
    		// shorter than the text gives a negative shift, e.g. 10 high moves y1 up 7.
    		ww = y2-y1; 
    		y1+=(ww - textSize)/2;

    	}
    	
    	
    	if (bold==0) isBold=false;
    	else isBold=true;
    	
    	// Same size-to-font table as drawText, always unrotated.
    	switch (textSize) {
        case 16:
        	impl.drawText(x1, y1, text, 1, 0, isBold, underline,  reverse);
        	 break;
        case 20:
        	if (zto588_688==0) {
        		impl.drawText(x1, y1, text, 1, 0, isBold, underline,  reverse);
        	}
        	else 
        	{
        		impl.drawText(x1, y1, text, 2, 0, isBold, underline,  reverse);
        	}
        	 break;
        case 24:
        	impl.drawText(x1, y1, text, 3, 0, isBold, underline,  reverse);
        	break;
        case 32:
        	if (zto588_688==0) {
        		impl.drawText(x1, y1, text, 4, 0, isBold, underline,  reverse);
        	}
        	else 
        	{
        		impl.drawText(x1, y1, text, 5, 0, isBold, underline,  reverse);
        	}
        	break;

        case 48:
        	impl.drawText(x1, y1, text, 6, 0, isBold, underline,  reverse);
        	break;
        case 56:
        	impl.drawText(x1, y1, text, 9, 0, isBold, underline,  reverse);
        	break;
        default:
            break;
    	}
    }

    /**
     * 绘制定框大小自动换行文本
     * @param x1 左上角X点坐标
     * @param y1 左上角Y点坐标
     * @param x2 右下角X点坐标
     * @param y2 右上角Y点坐标
     * @param text 打印文据
     * @param textSize 文本大小
     * @param bold 是否加粗
     * @param italic 是否斜体
     * @param underline 是否打印下划线
     */

    @Override
    public void drawTextLineFeed(int x1, int y1, int x2, int y2, String text, int textSize, int bold, boolean italic, boolean underline) {
    	boolean isBold;
    	if (bold==0) isBold=false;
    	else isBold=true;
    	// Same size-to-font table as drawText; drawBoxText receives both corners of the box.
    	switch (textSize) {
        case 16:
        	impl.drawBoxText(x1, y1, x2, y2, text , 1, isBold, underline, 0,5);
        	break;
        case 20:
        	if (zto588_688==0) {
        		impl.drawBoxText(x1, y1, x2, y2, text, 1, isBold, underline, 0,5);
        	}
        	else 
        	{
        		impl.drawBoxText(x1, y1, x2, y2, text, 2, isBold, underline, 0,5);
        	}
        	break;
        case 24:
        	impl.drawBoxText(x1, y1, x2, y2, text, 3, isBold, underline, 0,5);
        	break;
        case 32:
        	if (zto588_688==0) {
        		impl.drawBoxText(x1, y1, x2, y2, text , 4, isBold, underline, 0,5);
        	}
        	else 
        	{
        		impl.drawBoxText(x1, y1, x2, y2, text , 5, isBold, underline, 0,5);
        	}
        	break;
        case 48:
        	impl.drawBoxText(x1, y1, x2, y2, text , 6, isBold, underline, 0,5);
        	break;
        case 56:
        	impl.drawBoxText(x1, y1, x2, y2, text, 9, isBold, underline, 0,5);
        	break;
        	default:
            break;
       }

    }

    /**
     * 绘制带有角度的水印
     * @param x x坐标
     * @param y y坐标
     * @param text 打印文据
     * @param textSize 文本大小
     * @param rotation 旋转角度
     * @param bold 是否加粗
     * @param alpha 重叠合并度
     */

    @Override
    public void drawWatermarks(int x, int y, String text, int textSize, int rotation, int bold, int alpha) {
    	boolean isBold;
    	if (bold==0) isBold=false;
    	else isBold=true;
    	
    	// Extends the drawText table with large sizes: 96, 128 and 160 map to 12, 13 and 14, or to
    	// 8, 11 and 10 when zto588_688 is 1; 192 to 288 in steps of 24 map to 16 through 20.
    	// Unlisted sizes draw nothing.
    	switch (textSize) {
        case 16:
        	impl.drawBackText(x, y, text,"", 1, rotation, isBold, alpha);
        	break;
        case 20:
        	if (zto588_688==0) {
        		impl.drawBackText(x, y, text,"", 1, rotation, isBold, alpha);
        	}
        	else 
        	{
        		impl.drawBackText(x, y, text,"", 2, rotation, isBold, alpha);
        	}
        	 break;
        case 24:
        	  impl.drawBackText(x, y, text,"", 3, rotation, isBold, alpha);
        	break;
        case 32:
        	if (zto588_688==0) {
        		impl.drawBackText(x, y, text,"", 4, rotation, isBold, alpha);
        	}
        	else 
        	{
        		impl.drawBackText(x, y, text,"", 5, rotation, isBold, alpha);
        	}
        	 break;

        case 48:
        	impl.drawBackText(x, y, text,"", 6, rotation, isBold, alpha);
        	break;
        case 56:
        	impl.drawBackText(x, y, text,"", 9, rotation, isBold, alpha);
        	break;
        	
       case 96:
      	 if (zto588_688==0) {
      		impl.drawBackText(x, y, text,"", 12, rotation, isBold, alpha);
      	}
      	else 
      	{
      		impl.drawBackText(x, y, text,"", 8, rotation, isBold, alpha);
      	}
    	  break;
      case 128:
	      if (zto588_688==0) {
		      impl.drawBackText(x, y, text,"", 13, rotation, isBold, alpha);
	      }
	      else 
	      {
		      impl.drawBackText(x, y, text,"", 11, rotation, isBold, alpha);
	      }
    	  break;
      case 160:
	      if (zto588_688==0) {
		      impl.drawBackText(x, y, text,"", 14, rotation, isBold, alpha);
	      }
	      else 
	      {
		      impl.drawBackText(x, y, text,"", 10, rotation, isBold, alpha);
	      }
  	      break;
      case 192:
      		impl.drawBackText(x, y, text,"", 16, rotation, isBold, alpha);
      		break;
      case 216:
    	  impl.drawBackText(x, y, text,"", 17, rotation, isBold, alpha);
      		break;
      case 240:
    	  impl.drawBackText(x, y, text,"", 18, rotation, isBold, alpha);
      		break;      		
        case 264:
            impl.drawBackText(x, y, text,"", 19, rotation, isBold, alpha);
      		break;
        case 288:
            impl.drawBackText(x, y, text,"", 20, rotation, isBold, alpha);
      		break;
          	default:
            break;
       }
   }

    /**
     * 绘制带有角度的水印
     * @param x x坐标
     * @param y y坐标
     * @param text 打印文据
     * @param textSize 文本大小
     * @param rotation 旋转角度
     * @param bold 是否加粗
     */

    @Override
    public void drawWatermarks(int x, int y, String text, int textSize, int rotation, int bold) {
    	// Same table as the overload above, with alpha fixed at 120.
    	boolean isBold;
    	if (bold==0) isBold=false;
    	else isBold=true;
    	
    	switch (textSize) {
        case 16:
        	impl.drawBackText(x, y, text,"", 1, rotation, isBold, 120);
        	break;
        case 20:
        	if (zto588_688==0) {
        		impl.drawBackText(x, y, text,"", 1, rotation, isBold, 120);
        	}
        	else 
        	{
        		impl.drawBackText(x, y, text,"", 2, rotation, isBold, 120);
        	}
        	 break;
        case 24:
        	  impl.drawBackText(x, y, text,"", 3, rotation, isBold, 120);
        	break;
        case 32:
        	if (zto588_688==0) {
        		impl.drawBackText(x, y, text,"", 4, rotation, isBold, 120);
        	}
        	else 
        	{
        		impl.drawBackText(x, y, text,"", 5, rotation, isBold, 120);
        	}
        	 break;

        case 48:
        	impl.drawBackText(x, y, text,"", 6, rotation, isBold, 120);
        	break;
        case 56:
        	impl.drawBackText(x, y, text,"", 9, rotation, isBold, 120);
        	break;
        	
	    case 96:
		    if (zto588_688==0) {
			    impl.drawBackText(x, y, text,"", 12, rotation, isBold, 120);
		    }
		    else 
		    {
			    impl.drawBackText(x, y, text,"", 8, rotation, isBold, 120);
		    }
		break;
		case 128:
		    if (zto588_688==0) {
			    impl.drawBackText(x, y, text,"", 13, rotation, isBold, 120);
		    }
		    else 
		    {
			    impl.drawBackText(x, y, text,"", 11, rotation, isBold, 120);
		    }
		break;
		case 160:
		    if (zto588_688==0) {
			    impl.drawBackText(x, y, text,"", 14, rotation, isBold, 120);
		    }
		    else 
		    {
			    impl.drawBackText(x, y, text,"", 10, rotation, isBold, 120);
		    }
	    break;
      case 192:
      		impl.drawBackText(x, y, text,"", 16, rotation, isBold, 120);
      		break;
      case 216:
    	  impl.drawBackText(x, y, text,"", 17, rotation, isBold, 120);
      		break;
      case 240:
    	  impl.drawBackText(x, y, text,"", 18, rotation, isBold, 120 );
      		break;      		
        case 264:
            impl.drawBackText(x, y, text,"", 19, rotation, isBold, 120 );
      		break;
        case 288:
            impl.drawBackText(x, y, text,"", 20, rotation, isBold, 120 );
      		break;
          	default:
            break;
       }
    }

    /**
     *  发送打印指令
     */


    @Override
    public void print( PrintListener printLinstener, int mode) {
        // Sends the job asynchronously, then blocks in getStatus for the printer's answer. Queued
        // bitmaps take priority over the page in impl; only one of the two is sent.
        printListener = printLinstener;
        
        if (listDrawBitmap.size()!=0)
        {
        	
        	// Each bitmap is rasterized at grey threshold 100 and followed by dd.len feed units;
        	// only the last one also gets the paper-feed command, so a three-bitmap queue has
        	// flags 0, 0, 1.
        	for(int i =0;i<listDrawBitmap.size();i++)
        	{
        		DrawBitmapItem dd = listDrawBitmap.get(i);
        		int spaceflag =0;
        		// 最后一张图片后走纸
        		if (i==listDrawBitmap.size()-1) 
        		{
        			spaceflag=1;
        		}
                printerInterface.writeMsgAsync( drawGraphic_gzip_ESC( dd.bmp, 100,dd.len, spaceflag) );
        	}
        	
        }
        else
        {
            // The page is not cleared here, so it stays in impl until setPageSize or cleanCache.
            printerInterface.writeMsgAsync(impl.getPageData(0, 1), impl.getCpclLen());
          
        }

        
        // getStatus gives 1 when ready, 0 when printerReadMsgCallback has already reported an
        // error to printListener, and -1 on disconnect or timeout; only -1 and 1 are reported
        // here, so 0 gets no second callback.
        int errorcode = getStatus();
        
        // The queue is emptied whatever the outcome, so a failed job is not resent.
        listDrawBitmap.clear();
        
        if (errorcode==-1) printListener.onError( -6, "ERROR_UNKNOWN");
        if (errorcode==1)  printListener.onSuccess();
        
    }

    
    /**
     * Polls up to 1600 times at 5 ms, about 8 s. A paused reply (msgflag 2) resets the flag and
     * asks again without restarting the count, so a long pause ends in -1; any other value besides
     * -1 is returned as is.
     */
    private  int getStatus() {
        if (printerInterface.getConnectState() != ConnectStateEnum.Connected) {
            return -1;
        }

        msgflag = -1;

        sendMsg_status_detect();

        int i = 0;
        for (i = 0; i < 1600; i++) {
            if (msgflag == 2) {
                msgflag = -1;
                sendMsg_status_detect();
            }else  if (msgflag != -1) {
                return  msgflag;
            }

            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return -1;
            }
        }

        //查询状态超时
        return -1;
    }
 /**
     *  发送打印状态查发询指令
     */   
 
    private void sendMsg_status_detect() {

       if (printerInterface != null) {
		   // The reply that printerReadMsgCallback recognises begins with the same two bytes, seen
		   // there as the signed values 29 and -103.
		   printerInterface.writeMsg(new byte[]{0x1D, (byte) 0x99, 0x00, 0x00});

       }
    }

    @Override
    public void setDeviceName(String name) {

    }

    /**
     * Starts a new label: anything drawn before this call is discarded, so it must come before the
     * draw calls.
     */
    @Override
    public void setPageSize(int width, int height) {

        impl.clear();
        listDrawBitmap.clear();
        impl.setPage(width, height);

    }
    
    /**
     * Waits up to 300 polls of 5 ms, about 1.5 s, for msgString; null on timeout or interrupt.
     */
    private  String  getCurrentBattery(){
    	
    	 send_msg_CurrentBattery();

         msgString = null;

         int i = 0;
         for (i = 0; i < 300; i++) {
             if (msgString != null) {
                 return  msgString;
             }

             try {
                 Thread.sleep(5L);
             } catch (InterruptedException e) {
                 return null;
             }
         }

         //查询电量超时
         return null;
    }
    
    private  void  send_msg_CurrentBattery(){
    	  if (printerInterface != null) {
    		   printerInterface.writeMsg(new byte[]{});
           }
    }
    
    private  void  sendMsg_deviceinfo_version(){
    	
  	  if (printerInterface != null) {
  		  printerInterface.writeMsg(new byte[]{});
        }
  }
    
    /**
     * Returns the next non-status text reply within 1600 polls of 5 ms, else null; an interrupt
     * also gives null.
     */
    private  String  getFirmwareVersion(){
    	sendMsg_deviceinfo_version();

        msgString = null;

        int i = 0;
        for (i = 0; i < 1600; i++) {
            if (msgString != null) {
                return  msgString;
            }

            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                return null;
            }
        }

        //查询版本超时
        return null ;
       
    }

    
    /**
     * A fresh BluetoothInterface replaces printerInterface on each attempt, so callbacks from an
     * older interface no longer match in printerObserverCallback. deviceInfo is filled in before
     * the link is known to be up.
     */
    private void  connect(BluetoothDevice device){
    	
        if (device == null) {
        	return  ;
        }

        localBluetoothEdrConfigBean = new BluetoothEdrConfigBean(device);

        printerInterface = new BluetoothInterface();
        printerInterface.setConfigObject(localBluetoothEdrConfigBean);

        try {
            printerInterface.connect(localBluetoothEdrConfigBean);
        }catch (Exception e){
            e.printStackTrace();
        }

    	  deviceInfo.setCompanyName("IXLAVIK");
          deviceInfo.setDeviceVersion(device.getName());// label device name
          
          String devicename=device.getName();
          // A null name counts as 0.
          zto588_688 = devicename != null && devicename.contains("688") ? 1 : 0;
 		  deviceInfo.setMac(device.getAddress());
          deviceInfo.setSdkVersion(	vison);
      
    }
    
    /**
     * Looks the address up on the default adapter, which throws IllegalArgumentException for a
     * malformed MAC; a null or empty address does nothing here.
     */
    private void  connect(String address){
    	
        if (address==null||address.isEmpty()) {
        	return;
        }
        
        
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

        localBluetoothEdrConfigBean = new BluetoothEdrConfigBean(device);

        printerInterface = new BluetoothInterface();
        printerInterface.setConfigObject(localBluetoothEdrConfigBean);

        try {
            printerInterface.connect(localBluetoothEdrConfigBean);
        }catch (Exception e){
            e.printStackTrace();
        }

    	  deviceInfo.setCompanyName("IXLAVIK");
          deviceInfo.setDeviceVersion(device.getName());// label device name
          String devicename=device.getName();
          zto588_688 = devicename != null && devicename.contains("688") ? 1 : 0;
 		  deviceInfo.setMac(device.getAddress());
          deviceInfo.setSdkVersion(	vison);
      
    }

    /**
     * Ignores reports from any interface other than the current one. State 0 sets msgflag 0,
     * ending a connect wait as failure or a getStatus wait with 0, and tells connectListener;
     * state 1 sets 1; states 2 and 3 change nothing.
     */
    @Override
    public void printerObserverCallback(PrinterInterface printerInterface, int state) {
        if (printerInterface == null) {
            return;
        }

        if (printerInterface.equals(this.printerInterface)) {
            switch (state) {
                case 0: {
                    //断开连接
                    this.msgflag = 0;
                    if (connectListener!=null) connectListener.onError(-1,"The connection has been disconnected");

                    break;
                }
                case 1: {
                    //建立连接
                    this.msgflag=1;

                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    break;
                }
            }
        }
    }

    @Override
    public void printerReadMsgCallback(PrinterInterface printerInterface, byte[] bt,int len) {

        // A status reply has at least 4 bytes, starts 29, -103 and has -1 as its fourth byte; the
        // third byte holds flags, checked in order paper, lid, heat, pause, so only the first set
        // flag counts: 0x05 reports lack of paper only. Bit 5 sets msgflag 2 so getStatus asks
        // again; no flag means ready.
        if (len>=4 && bt[0]==29 && bt[1]==-103 && bt[3]==-1){
            //回写的打印机状态
        	if ((bt[2]&1)!=0) {
        		printListener.onError(-3, "ERROR_LACK_PAPER");
        		msgflag=0;
        		
        	}// ERROR_LACK_PAPER,         //打印机缺纸
        	else if ((bt[2]&2)!=0)  {
        		printListener.onError(-2, "ERROR_OPENED_LID");
        		msgflag=0;
        	}//ERROR_OPENED_LID,       //上盖被打开
        	else if ((bt[2]&4)!=0)  {
        		printListener.onError(-4, "ERROR_SUPERHEAT");
        		msgflag=0;
        	}//ERROR_SUPERHEAT,        //打印头温度过高
        	else if ((bt[2]&32)!=0) msgflag=2;//NO_ERROR_PRINTING_PAUSE,     //打印暂停状态，此情况下查询状态不回错误码 
        	else msgflag=1;
        }else{
        	
            // Any other reply is kept as text for getFirmwareVersion and getCurrentBattery.
            msgString = getMsgString(bt, len);
        }


    }

    @Override
    public void drawBitmap(int x, int y, Bitmap bitmap) {

    	// Drawn into the page in impl, so it is only sent when no big bitmap is queued, since
    	// print then sends the queue instead.
    	impl.drawBitmap_eg(bitmap, x, y, 0);

    }
    
    
	/**
	 * print reads bmp and len from each item.
	 */
	class	DrawBitmapItem {
		Bitmap bmp;
		int width, height,len;		
	}
	
	   

    /**
     * Queues the bitmap instead of drawing it into the page. When the requested height exceeds the
     * bitmap's, the whole bitmap is used and the difference becomes feed units: a 400-row bitmap
     * with height 500 gives len 100; with height 300 only the top 300 rows are kept and len is 0.
     */
    @Override
    public void drawBigBitmap(int x, int y, int width, int height, Bitmap bitmap) {

    	 int xlen = 0;
    	 int bmpHeight = height;
	
		if (height> bitmap.getHeight()) {
			xlen = height-bitmap.getHeight();
			bmpHeight=bitmap.getHeight();
		}
    	
		Bitmap b1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bmpHeight);
		DrawBitmapItem item = new DrawBitmapItem();
		item.bmp = b1;
		item.width = width; //后面的打印参数
		item.height = height;
		item.len = xlen; //加行
		listDrawBitmap.add(item);
    	
    }
    



    /**
     * impl takes the error level before the version; the "0" argument is passed unchanged.
     */
    @Override
    public void drawQrCode(int x, int y, String content, int CodeVersion, int MaxErrorLevel) {
        impl.drawBarcodeQR(x, y, content, MaxErrorLevel, "0", CodeVersion);
    }
    
    /**
     * Bytes of row header ahead of each row's pixel bytes in drawGraphic_gzip_ESC.
     */
    private  int zerooffset=4;
    
    /**
     * Turns a bitmap into thresholded 1-bit raster rows, compresses them with GZIPFrame.codec and
     * appends a 6-byte trailer.
     */
    private  byte[] drawGraphic_gzip_ESC(Bitmap mBitmap, int mode, int spaceline1,int spacesign)
	{
	 
		
		int nWidth = mBitmap.getWidth();
		int nHeight = mBitmap.getHeight();
		// Rows are padded to whole bytes: 10 pixels need 2 bytes.
		int nWidthBytes = (nWidth+7)/8;
		int  mergliberse =50;
		
		if (mode<0) mode=0;

		int[] pixels = new int[nWidth * nHeight];
		// Each row takes its header plus its pixel bytes; only the first offset bytes are
		// compressed.
		byte[] rasterArray = new byte[(nWidthBytes+zerooffset) * nHeight + 6];
		
		mBitmap.copyPixelsToBuffer(IntBuffer.wrap(pixels));

		
		int offset = 0;
		int i,j;
		for (j=0;j<nHeight;j++)
		{
			// Row header: two fixed bytes, then the row length in bytes, low byte first.
			rasterArray[offset + 0] = 31;
			rasterArray[offset + 1] = 16;
			int size = nWidthBytes;
			rasterArray[offset + 2] = (byte)(size%256);
			rasterArray[offset + 3] = (byte)(size/256);
			
			// Zeroed first because bits are only ever ORed in below.
			for(i = 0; i < nWidthBytes;i++) rasterArray[offset + 4 + i] = 0;
			for(i = 0;i < nWidth;i++)
			{
				 int clr = pixels[j * nWidth + i];
				
				 int red = (clr & 0x00ff0000) >> 16;
				 int green = (clr & 0x0000ff00) >> 8;
				 int blue = clr   & 0x000000ff;   
				
				 // Weighted grey with +50 for rounding: pure red (255,0,0) gives (7650+50)/100 =
				 // 77, white gives 255.
				 int grey=(red*30+green*59+blue*11+mergliberse)/100;//转成灰度
				 
				 // With mode 100, red at 77 prints and white does not; a mode clamped to 0 prints
				 // nothing.
				 if (grey<mode) // 小于 阀值打印
				 {
					 // Pixels pack most significant bit first: pixel 9 sets 0x40 in the row's
					 // second byte.
					 rasterArray[offset + 4 + i/8] |= (1<<(7-i%8));
				 }
			}
			offset+=(nWidthBytes+zerooffset);
		}
		
		byte[] out =GZIPFrame.codec(rasterArray,offset);
		
		byte[] esc1 = new byte[6];
		
		// The feed amount goes low byte first: 300 becomes 44 then 1. Zero or less leaves four
		// zero bytes, so the trailer stays 6 bytes long.
		if (spaceline1>0) {
			esc1[0] =  0x1b; // ESC 
		    esc1[1] =  0x4a; // n x 0.125  字走 J
		    esc1[2] = (byte)(spaceline1 % 256);
		    esc1[3] = (byte)(spaceline1 / 256);
		}
		else
		{
			esc1[0] =  0;
		    esc1[1] =  0; 
		    esc1[2] =  0;
		    esc1[3] =  0;
		}
		
		
		// Only the last bitmap of a job gets the feed command; the others end with two zero bytes.
		if (spacesign==0)
		{
			esc1[4] =  0x00;
		    esc1[5] = 0x00; 
		    
		}
		else
		{
		    esc1[4] =  0x1D; // 走纸 
		    esc1[5] =  0x0C; 
		}
		
			

		byte[] mData = new byte[out.length+6];
		System.arraycopy(out, 0, mData, 0, out.length);
		System.arraycopy(esc1, 0, mData, out.length, 6);
		return mData;

	}
    
    	
    	
    	 /**
    	  * Decodes with the platform default charset; len limits how many bytes are used.
    	  */
    	 private String  getMsgString(byte[] bt,int len) {
        String msgString = new    String(bt, 0, len);
        return  msgString;

    }




}
