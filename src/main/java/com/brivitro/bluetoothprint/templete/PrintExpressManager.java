/*
 * Prints a batch of waybills from a JSON array. printData resets the batch state, parses the array
 * into PrintData records, picks the Chinese or Vietnamese template by language, and passes each
 * record to disposeData, which fills and masks a ThreeLinkSheetData and calls print. print sends
 * it through the shared printerDevice; the result callback counts results, collects printed bill
 * codes, and emits one "dismissDialog" event with them once all results arrive, one fails, or
 * Bluetooth has been switched off. This state lives in the singleton, so each batch depends on
 * resetData first.
 */
package com.brivitro.bluetoothprint.templete;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brivitro.ble.print.listener.PrintResultListener;
import com.brivitro.bluetoothprint.PrintModule;
import com.brivitro.bluetoothprint.templete.data.PrintData;
import com.brivitro.bluetoothprint.templete.data.ThreeLinkSheetData;
import com.brivitro.framework.tools.JsonUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PrintExpressManager {
    /**
     * The instance is created on first call, and every caller shares the batch state below.
     */
    public static PrintExpressManager sInstance = null;
    /**
     * num counts the results received in the current batch and is compared against mLength, the
     * number of records parsed for it.
     */
    int num = 0;
    private int mLength = 0;
    /**
     * The bill codes that printed successfully are collected here; this array is what the batch
     * emits.
     */
    WritableNativeArray writableArray = null;
    /**
     * Holds the parsed records of the current batch, indexed by the same i passed to print so the
     * callback can find its bill code.
     */
    ArrayList<PrintData> arrayList = null;
    PrintTemplate template = null;
    // Connect this device before printData; each bill prints through it.
    public PrinterDevice printerDevice = new PrinterDevice();


    private PrintExpressManager() {

    }

    public static PrintExpressManager getInstance() {
        if (sInstance == null)
            sInstance = new PrintExpressManager();
        return sInstance;
    }

    public Context mContext;

    /**
     * Bluetooth-off can end a batch early only after this registers the receiver for adapter state
     * changes.
     */
    public void initIntentFilter(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Only STATE_OFF is acted on: it clears blueToothConnected, and the next print result then
     * ends the batch; other states leave the flag unchanged.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        ProgressDialog progressDialog = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("zxa", "action:" + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:// 监听到蓝牙关闭。
                        blueToothConnected = false;
                        break;
                }
            }
        }
    };

    /**
     * printting stays true while the batch accepts results and turns false once the batch is
     * reported, which stops both the dispatch loop in printData and further handling in the
     * callback.
     */
    boolean printting = true;
    boolean blueToothConnected = true;

    /**
     * i is the record's index in arrayList, and template must already have been chosen by
     * printData.
     */
    public void print(final ThreeLinkSheetData printInfo, Context context, int i) {
        Log.d("zxa", "==============================================print");
        printerDevice.print(template, printInfo, 20, new PrintResultListener() {
            @Override
            public void onResult(boolean success, Object o, int status) {
                // The batch has already been reported; later results change nothing.
                if (!printting) {
                    return;
                }
                // The returned object is cast to an int resource id to look up the message text.
                Log.d("zxa", "打印结果=" + success + " msg=" + PrintModule.reactApplicationContext.getResources().getString((int) o) + ",i:" + i);
                num++;
                if (success) {
                    // Only bills that printed successfully are added to the emitted array.
                    writableArray.pushString(arrayList.get(i).getBillCode());
                }
                //全部打印完成或打印异常结束
                if ((num == mLength || !success || !blueToothConnected)) {
                    printting = false;
                    PrintModule.reactApplicationContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("dismissDialog", writableArray);
                }
            }
        });
    }

    /**
     * Restores every per-batch counter and flag and gives the new batch a fresh result array.
     */
    private void resetData() {
        mLength = 0;
        num = 0;
        writableArray = new WritableNativeArray();
        printting = true;
        blueToothConnected = true;
    }

    public void printData(String language, Context context, String json) {
        resetData();
        //获取数据
        arrayList = JsonUtil.toList(PrintData.class, json);
        Log.i("zxa", "printData: " + arrayList.get(0).toString());
        Log.i("zxa", "printData: " + arrayList.size());
        // Any language code without "zh" gets the Vietnamese template.
        mContext = context;
        // This is a substring match, so both "zh" and "zh-CN" pick the Chinese template.
        if (language.contains("zh")) {
            template = new NormalThreeLinkSheetPrintImpl(mContext);
        } else {
            template = new VitnamThreeLinkSheetPrintImpl(mContext);
        }
        mLength = arrayList.size();
        printting = true;
        for (int i = 0; i < mLength; i++) {
            // Dispatch stops if a result has already ended the batch.
            if (!printting) {
                break;
            }
            disposeData(context, arrayList.get(i), i);
        }
    }

    private void disposeData(Context context, PrintData printData, int i) {
        //判断保价要不要
        if ("0".equals(printData.getIsInsure())) {
            printData.setInsureFee(0.0);
        }
        ThreeLinkSheetData printInfo = new ThreeLinkSheetData();
        // The helpers below turn null strings into a single space and null amounts into 0.0, so
        // these fields never reach the template as null.
        printInfo.setBillCode(notNullDispose(printData.getBillCode()));                                //运单号
        printInfo.setAgentAmount(notNullDouble(printData.getAgentAmount()));                           //代收货款
        printInfo.setPayType(printData.getPayType());
        printInfo.setPayTypeId(printData.getPayTypeId());
        try {                                                     //支付方式
            int payTypeId = printData.getPayTypeId();
            if (payTypeId == 2) {
                printInfo.setPayTypeId(payTypeId);
            }
        } catch (Exception e) {
        }
        printInfo.setFcAmount(notNullDouble(printData.getFcAmount()));               //到付金额
        // The destination is the province followed directly by the sort code, e.g. "Hanoi" + "A12"
        // gives "HanoiA12".
        printInfo.setDestination(notNullDispose(printData.getConsigneeProvince()) + notNullDispose(printData.getSortCode()));  //目的地
        printInfo.setPackageCollection(notNullDispose(" "));               //集包地
        // The site code prefers the assigned site and falls back to the receiving site.
        printInfo.setRecordingSiteCode(notNullDispose(getAssignId(printData)));
        printInfo.setConsigneeName(notNullDispose(printData.getConsigneeName()));                      //收件人姓名
        String consigneeMobile = printData.getConsigneePhone();
        if (!TextUtils.isEmpty(consigneeMobile)) {
            // Numbers longer than 7 characters keep all but their last 7, then "****", then their
            // last 3, so "0912345678" becomes "091****678". Empty numbers and those of 7 or fewer
            // characters stay unchanged. The masked value is also written back into printData.
            if (consigneeMobile.length() > 7) {
                String consigneeMobileHead = consigneeMobile.substring(0, consigneeMobile.length() - 7);
                String consigneeMobileFoot = consigneeMobile.substring(consigneeMobile.length() - 3, consigneeMobile.length());
                consigneeMobile = consigneeMobileHead + "****" + consigneeMobileFoot;
                printData.setConsigneePhone(consigneeMobile);
            }
        }
        printInfo.setConsigneeMobile(notNullDispose(printData.getConsigneePhone()));                   //收件人手机号
        printInfo.setConsigneeProvince(notNullDispose(printData.getConsigneeProvince()));              //收件人省
        printInfo.setConsigneeCity(notNullDispose(printData.getConsigneeCity()));                      //收件人市
        printInfo.setConsigneeDistrict(notNullDispose(printData.getConsigneeDistrict()));              //收件人区
        printInfo.setConsigneeAddress(notNullDispose(printData.getConsigneeAddress()));                //收件人地址
        printInfo.setShipperName(notNullDispose(printData.getShipperName()));                          //寄件人姓名
        String shipperMobile = printData.getShipperMobile();
        if (!TextUtils.isEmpty(shipperMobile)) {
            // The shipper phone is masked the same way as the consignee phone.
            if (shipperMobile.length() > 7) {
                String shipperMobileHead = shipperMobile.substring(0, shipperMobile.length() - 7);
                String shipperMobileFoot = shipperMobile.substring(shipperMobile.length() - 3, shipperMobile.length());
                shipperMobile = shipperMobileHead + "****" + shipperMobileFoot;
                printData.setShipperMobile(shipperMobile);
            }
        }
        printInfo.setShipperMobile(notNullDispose(printData.getShipperMobile()));                      //寄件人手机号
        printInfo.setShipperProvince(notNullDispose(printData.getShipperProvince()));                  //寄件人省
        printInfo.setShipperCity(notNullDispose(printData.getShipperCity()));                          //寄件人市
        printInfo.setShipperDistrict(notNullDispose(printData.getShipperDistrict()));                  //寄件人区
        printInfo.setShipperAddress(notNullDispose(printData.getShipperAddress()));                    //寄件人地址
        printInfo.setPackageType(notNullDispose(printData.getPackageType()));                  //物品类型
        // From here on, fields are copied without the null helpers.
        printInfo.setChargeWeight(printData.getNetWeight());                                //  计费重量
        printInfo.setTotalGoodsAmout(printData.getTotalGoodsAmount());                           //  货物总价值
        printInfo.setInsureFee(printData.getInsureFee());                                       //  保价费
        printInfo.setFreightFee(printData.getFreightFee());                                    //  运费
        printInfo.setOrderNo(printData.getOrderNo());                                          //  订单号
        printInfo.setRemark(printData.getRemark());                                        //备注
        // The inspection mark is set on every sheet.
        printInfo.setMark(true);                                        //验视
        Log.i("zxa", "printData.toString:" + printData.toString());
        Log.i("zxa", "printData.toString:" + printData.getRecSiteId());
        // The same index goes to print so the result callback can find this record's bill code.
        print(printInfo, context, i);
    }

    private String getAssignId(PrintData printData) {
        // StringUtils.isEmpty treats null and "" alike, so either one falls back to the receiving
        // site.
        if (StringUtils.isEmpty(printData.getAssignSiteId())) {
            return printData.getRecSiteId();
        }
        return printData.getAssignSiteId();
    }

    /**
     * 解决空异常
     */
    private Double notNullDouble(Double value) {
        // The long 0 is widened to a double, so null yields 0.0.
        return value == null ? 0L : value;
    }

    /**
     * 解决空问题
     */
    private String notNullDispose(String value) {
        // A space rather than an empty string keeps getStringDoatLenght from treating the value as
        // empty; at size 20 it measures 16 + 20 / 2 = 26.
        return value == null ? (" ") : value;
    }

    public interface Callback {

        void print(ThreeLinkSheetData message);

        void showProgress(String message);

        void dismissProgress();

        void showPrintToast(String message);

        void printResult(boolean success, String msg);

    }


}
