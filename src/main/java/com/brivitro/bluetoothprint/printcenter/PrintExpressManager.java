/*
 * Runs batch express-label printing requested from React Native and reports the outcome back as a
 * "dismissDialog" event. print fetches templates asynchronously. realPrint then picks a template
 * from the country and language, turns the JSON array of bills into ConsoleData items and a
 * parallel billCodeList, and passes them to the PrinterManager singleton. Results return through
 * mPrintResultCallback, which the constructor registers: successes collect bill codes in order,
 * and a failure shows a toast and emits an empty dismiss. initIntentFilter must run before
 * printing, because it sets mContext for toasts and string lookups and starts watching for the
 * adapter turning off.
 */
package com.brivitro.bluetoothprint.printcenter;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brivitro.bluetoothprint.PrintModule;
import com.brivitro.bluetoothprint.R;
import com.brivitro.print.console.PrintConsole;
import com.brivitro.print.console.database.model.ConsoleTemplate;
import com.brivitro.print.console.model.ConsoleData;
import com.brivitro.print.console.parser.ConsolePrintDataParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PrintExpressManager {
    /**
     * Created on the first getInstance call, and it lives as long as the process.
     */
    private static PrintExpressManager sInstance;
    private Context mContext;
    /**
     * Set to false when the Bluetooth adapter turns off and back to true by resetData at the start
     * of each batch.
     */
    boolean blueToothConnected = true;
    /**
     * Bill codes of the current batch, in the same order as the rawData array. position indexes
     * into this list.
     */
    private ArrayList<String> billCodeList = new ArrayList<>();

    private PrintExpressManager() {
        PrinterManager.getInstance().addCallback(mPrintResultCallback);
    }

    public static PrintExpressManager getInstance() {
        if (sInstance == null) {
            sInstance = new PrintExpressManager();
        }
        return sInstance;
    }

    public void initIntentFilter(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        mContext = context;
    }

    private PrinterManager.PrintCallback mPrintResultCallback = new PrinterManager.PrintCallback() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onPrintResult(boolean isSuccess, int msgRid, int state, int successNum) {
            if (isSuccess) {
                // Each success is matched to the next bill code in list order. For three bills,
                // successes at positions 0, 1 and 2 push three codes, and the one at position 2
                // (size minus 1) emits them all before position becomes 3.
                writableArray.pushString(billCodeList.get(position));
                Log.e("main", "onPrintResult: " + billCodeList.get(position));
                if (position == billCodeList.size() - 1) {
                    PrintModule.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("dismissDialog", writableArray);
                }
                position++;
            } else {
                // msgRid is a string resource id chosen by PrinterManager, so it is resolved
                // against the stored context.
                showToast(mContext.getString(msgRid));
                PrintModule.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("dismissDialog", "");
            }
        }

        @Override
        public void onConnectFail(String msg) {
            showToast(msg);
            PrintModule.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("dismissDialog", "");
            // The printer is dropped after a failed connection, so the next attempt starts from a
            // disconnected state.
            PrinterManager.getInstance().disconnect();
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // If the state extra is missing, Integer.MIN_VALUE is used, which never equals
                // STATE_OFF.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                if (state == BluetoothAdapter.STATE_OFF) {
                    PrinterManager.getInstance().disconnect();
                    blueToothConnected = false;
                }
            }
        }
    };

    public void print(String deviceLanguage, Context context, String rawData, String country) {
        // Template lookup is asynchronous. Template selection and the print job both happen inside
        // the callback.
        PrintConsole.getInstance().getTemplates(PrintTemplateUtils.getIsVCode(), data -> {
            realPrint(data, deviceLanguage, rawData, country);
            return null;
        });
    }

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears all per-batch state, so codes from an earlier batch never leak into the array emitted
     * for this one.
     */
    private void resetData() {
        writableArray = new WritableNativeArray();
        billCodeList.clear();
        blueToothConnected = true;
        position = 0;
    }

    private int position = 0;
    private WritableNativeArray writableArray = new WritableNativeArray();

    private void realPrint(List<ConsoleTemplate> templates, String deviceLanguage, String rawData, String country) {
        Log.e("main", "realPrint: =" + rawData);
        ConsoleTemplate mTemplate = null;
        // The checks use substring matching. "VN" with a language containing "vi" picks VIETNAM,
        // and "VN" with "zh-CN" picks CHINES. Any country containing "TH" picks TH, and every
        // other country falls back to CHINES.
        if (country.contains("VN")) {
            if (deviceLanguage.contains("vi")) {//越南模板
                mTemplate = getTemplateByCode(PrintTemplateType.VIETNAM.getProductCode(), templates);
            } else {//中文模板
                mTemplate = getTemplateByCode(PrintTemplateType.CHINES.getProductCode(), templates);
            }
        } else if (country.contains("TH")) {//泰国
            mTemplate = getTemplateByCode(PrintTemplateType.TH.getProductCode(), templates);
        } else {//中文模板
            mTemplate = getTemplateByCode(PrintTemplateType.CHINES.getProductCode(), templates);
        }
        // Without a template nothing is printed, and the dialog is still dismissed so the JS side
        // does not wait.
        if (mTemplate == null) {
            showToast(mContext.getString(R.string.unknow_print_model));
            PrintModule.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("dismissDialog", "");
            return;
        }
        try {
            resetData();
            List<ConsoleData> consoleDataList = new ArrayList<>();
            // Each element must be a JSON object with a string billCode. Otherwise a JSONException
            // ends the batch with a toast and dismissal, and billCodeList keeps the codes read so
            // far until the next reset.
            JSONArray jsonArray = new JSONArray(rawData);
            for (int i = 0; i < jsonArray.length(); i++) {
                String billCode = jsonArray.getJSONObject(i).getString("billCode");
                // Passes the element's full JSON text together with its bill code.
                consoleDataList.add(new ConsoleData(jsonArray.get(i).toString(), billCode, null));
                billCodeList.add(billCode);
            }
            ConsolePrintDataParser parser = new ConsolePrintDataParser()
                    .setIsvCode(mTemplate.getIsvCode())
                    .setTemplateCode(mTemplate.getCode());
            PrinterManager.getInstance().print(parser, consoleDataList);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(mContext.getString(R.string.express_info_error));
            PrintModule.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("dismissDialog", "");
        }
    }

    /**
     * Returns the first template whose code equals templateCode, or null when the list is null or
     * has no match.
     */
    private ConsoleTemplate getTemplateByCode(String templateCode, List<ConsoleTemplate> templates) {
        if (templates == null) {
            return null;
        }
        for (ConsoleTemplate template : templates) {
            Log.e("main", "getTemplateByCode: ==============" + template.getCode());
            if (templateCode.equals(template.getCode())) {
                return template;
            }
        }
        return null;
    }
}
