/*
 * Wraps the Bluetooth print SDK behind one eager singleton that serves a single printer. print and
 * disconnect use the mac stored through setMac. connect connects to its own mac argument and does
 * not store it. SDK events fan out to every registered PrintCallback: parse failures, print
 * failures mapped to string resources, successes with a count, and a timeout failure armed when
 * each print starts. The same two SDK callback objects are attached to every job, so their state
 * is shared across jobs.
 */
package com.brivitro.bluetoothprint.printcenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brivitro.bluetooth.Bluetooth;
import com.brivitro.bluetoothprint.R;
import com.brivitro.print.console.model.ConsoleData;
import com.brivitro.print.console.parser.ConsolePrintDataParser;
import com.brivitro.print.transmit.Print;
import com.brivitro.print.transmit.bean.ParseInfo;
import com.brivitro.print.transmit.bean.print.PrintComplete;
import com.brivitro.print.transmit.bean.print.PrintSend;
import com.brivitro.print.transmit.bean.print.PrintSuccess;
import com.brivitro.print.transmit.callback.ParseCallback;
import com.brivitro.print.transmit.exception.PrintException;

import java.util.ArrayList;
import java.util.List;

public class PrinterManager {
    private static final String TAG = "PrinterManager";
    private Context mContext;
    private static PrinterManager sInstance = new PrinterManager();
    /**
     * Listeners are notified in the order they were added. Adding a callback twice makes it
     * receive every result twice, and removeCallback removes one occurrence.
     */
    private List<PrintCallback> mCallbacks = new ArrayList<>();

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    private String mac;

    public static PrinterManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Keeping the application context means this singleton does not hold on to an activity.
        this.mContext = context.getApplicationContext();
    }

    public void addCallback(PrintCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(PrintCallback callback) {
        mCallbacks.remove(callback);
    }

    public void connect(final String deviceName, String mac, final int timeOutSecond) {
        // deviceName and timeOutSecond are not used.
        Bluetooth.getInstance().connectSingle(mac);
    }

    public void print(ConsolePrintDataParser parser, List<ConsoleData> deliveryData) {
        // Preview is turned off, so the data is printed directly once the SDK parses it with the
        // given parser.
        Print.with(mac)
                .setPreviewEnabled(false)
                .addPrintCallback(printCallback)
                .addParseCallback(parseCallback)
                .addData(deliveryData, parser)
                .print();
    }

    private ParseCallback parseCallback = new ParseCallback() {
        @Override
        public void onParseBegin(String sortType) {

        }

        @Override
        public void onParseStart(ParseInfo parseInfo) {

        }

        @Override
        public void onParseEnd(String sortType) {

        }

        @Override
        public void onParseComplete(ParseInfo parseInfo) {

        }

        @Override
        public void onParseSuccess(ParseInfo parseInfo) {

        }

        @Override
        public void onParseFail(ParseInfo parseInfo, Exception e) {
            for (PrintCallback callback : mCallbacks) {
                // A parse failure is reported as an unknown error with state -10, which is outside
                // the PrinterType codes.
                callback.onPrintResult(false, R.string.print_status_unknown_error, -10, 0);
            }
        }
    };

    private com.brivitro.print.transmit.callback.PrintCallback printCallback = new com.brivitro.print.transmit.callback.PrintCallback() {

        // Reset at each start and set on success, so each pending timeout checks the flag for the
        // job that started last.
        private boolean hasSuccess = false;
        // Runs the pending timeouts; a reported failure cancels them.
        private Handler timeoutHandler;

        // Handler() binds to the calling thread's Looper, so this must run on a Looper thread. If
        // no success or failure arrives within 8000 ms, every callback gets a disconnect failure. A
        // later success is still reported, so a listener can receive both.
        @Override
        public void onPrintStart(String id) {
            Log.d(TAG, "onPrintStart" + id);
            hasSuccess = false;
            // 8 秒内未收到打印成功则视为失败
            if (timeoutHandler == null) {
                timeoutHandler = new Handler();
            }
            // Success does not cancel the timeout; the runnable only checks hasSuccess when it
            // fires. If two jobs start within 8000 ms, both timeouts stay pending and read the
            // same flag.
            timeoutHandler.postDelayed(() -> {
                if (!hasSuccess){
                    for (PrintCallback callback : mCallbacks) {
                        callback.onPrintResult(false, R.string.print_error_tip, PrinterType.ERROR_DISCONNECT, 0);
                    }
                }
            },8000);
        }

        @Override
        public void onPrintSend(PrintSend printSend) {
            Log.d(TAG, "onPrintSend");
        }

        @Override
        public void onPrintSuccess(PrintSuccess printSuccess) {
            Log.d(TAG, "onPrintSuccess");
            hasSuccess = true;
            for (PrintCallback callback : mCallbacks) {
                // State 1 marks success, and successNum comes straight from the SDK.
                callback.onPrintResult(true, R.string.print_succ, 1, printSuccess.getSuccessNum());
            }
        }

        @Override
        public void onPrintFail(PrintException e) {
            Log.d(TAG, "onPrintFail" + e.getCode() + e.getMsg());
            if (timeoutHandler != null) {
                // Passing null removes every pending timeout, including those armed by earlier
                // starts.
                timeoutHandler.removeCallbacksAndMessages(null);
            }
            int errorResModel = R.string.print_status_unknown_error;
            int errorCode = e.getCode();
            // Maps the SDK code to a message. For example, ERROR_LACK_PAPER (-3) gives
            // print_status_need_paper. ERROR_UNKNOWN, ERROR_NET and any unlisted code give the
            // unknown-error message. The raw code is still passed on as the state.
            switch (errorCode) {
                case PrinterType.ERROR_DISCONNECT:
                    errorResModel = R.string.print_status_connect_break;
                    break;
                case PrinterType.ERROR_OPENED_LID:
                    errorResModel = R.string.print_status_body_open;
                    break;
                case PrinterType.ERROR_LACK_PAPER:
                    errorResModel = R.string.print_status_need_paper;
                    break;
                case PrinterType.ERROR_SUPERHEAT:
                    errorResModel = R.string.print_status_hot;
                    break;
                case PrinterType.ERROR_LOW_BATTERY:
                    errorResModel = R.string.print_status_battery_low;
                    break;
                case PrinterType.ERROR_UNKNOWN:
                    errorResModel = R.string.print_status_unknown_error;
                    break;
                case PrinterType.ERROR_NET:
                    errorResModel = R.string.print_status_unknown_error;
                    break;
                default:
                    errorResModel = R.string.print_status_unknown_error;
                    break;
            }
            for (PrintCallback callback : mCallbacks) {
                callback.onPrintResult(false, errorResModel, errorCode, 0);
            }
        }

        @Override
        public void onPrintComplete(PrintComplete printComplete) {
            Log.d(TAG, "onPrintComplete");
        }
    };

    public void disconnect() {
        if (isConnected()) {
            Bluetooth.getInstance().disconnect(mac, true);
            // Clearing mac makes isConnected return false afterwards, and setMac must be called
            // again before the next print.
            mac = "";
        }
    }

    public synchronized boolean isConnected() {
        // A null or empty mac returns false without asking the SDK.
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        return Bluetooth.getInstance().isConnected(mac);
    }

    public interface PrintCallback {

        /**
         * msgRid is a string resource id. state is a PrinterType code, 1 for success or -10 for a
         * parse failure.
         */
        void onPrintResult(boolean isSuccess, int msgRid, int state, int successNum);

        void onConnected();

        void onConnectFail(String msg);
    }


}
