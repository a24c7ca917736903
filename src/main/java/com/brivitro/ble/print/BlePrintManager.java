/*
 * Manages the Bluetooth adapter for label printing: it turns Bluetooth on and off, runs timed
 * device discovery, connects to a printer whose class PrinterFactory picks from the device name,
 * and prints batches through a subclass-made BillCodePrint. A receiver registered in the
 * constructor turns system broadcasts into SearchListener and BluetoothStateListener calls until
 * release() unregisters it. Connections run on a new thread per call, and their results are posted
 * to the main thread. Enable requests and print batches share one worker thread. The printer field
 * is shared state: connect() sets it, and close(), disConnect() and failed connects clear it, and
 * print(), getConnectStatus() and getDeviceInfo() read it.
 */
package com.brivitro.ble.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brivitro.ble.print.factory.PrinterFactory;
import com.brivitro.ble.print.listener.BluetoothStateListener;
import com.brivitro.ble.print.listener.ConnectListener;
import com.brivitro.ble.print.listener.PrintResultListener;
import com.brivitro.ble.print.listener.SearchListener;
import com.brivitro.ble.print.listener.SearchState;
import com.brivitro.ble.print.print.BillCodePrint;
import com.brivitro.printer.DeviceInfo;
import com.brivitro.printer.ZTOPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description: 用于管理蓝牙打印机设备，如获取系统蓝牙，搜索，连接，打印，断开连接，关闭蓝牙。
 */
public abstract class BlePrintManager<T> {

    /**
     * Replaced on every search() call, and the receiver reports START, FINISH and found devices to
     * whichever listener was set last.
     */
    SearchListener searchListener;

    /**
     * Bound to the main looper, so connect results and the discovery timeout run on the main
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    //蓝牙状态监听
    private BluetoothStateListener mBluetoothStateListener;

    /**
     * mContext must be set before registerBluetoothReceiver(), which registers on it.
     */
    protected BlePrintManager(Context context) {
        getBluetoothAdapter();
        // Single worker with an unbounded queue: enable requests and print batches run one at a
        // time in submission order and never interleave. The worker ends after a minute idle.
        ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        worker.allowCoreThreadTimeOut(true);
        executor = worker;
        // The application context is kept so the manager does not hold an Activity, and release()
        // unregisters from this same context.
        mContext = context.getApplicationContext();
        registerBluetoothReceiver();
    }

    private Executor executor;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Caches the default adapter after the first non-null lookup, and each later call returns at
     * once.
     */
    private void getBluetoothAdapter() {
        if (bluetoothAdapter != null) {
            return;
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 蓝牙是否打开
     *
     * @return false -蓝牙未打开
     */
    public boolean isOpen() {
        getBluetoothAdapter();
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 打开蓝牙
     *
     */
    public void open() {
        getBluetoothAdapter();
        if (bluetoothAdapter.isEnabled()) {
            return;
        }
        // enable() is queued on the worker, so open() returns before Bluetooth is on, and the
        // change arrives later as STATE_ON through the BluetoothStateListener.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.enable();
            }
        });
    }

    /**
     * 释放打印机并关闭蓝牙
     *
     */
    public void close() {
        // The printer is dropped without calling disConnect(), and before the adapter check, so
        // getConnectStatus() reads false even when Bluetooth was already off.
        printer = null;
        getBluetoothAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }
        try {
            bluetoothAdapter.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When discovery is already running, the call only swaps the listener, and the running scan
     * keeps its earlier timeout. For example, search(l, 12000) on an idle adapter stops discovery
     * 12 seconds later on the main thread, and the FINISHED broadcast then gives l FINISH.
     */
    public void search(SearchListener searchListener, long millisecond) {
        this.searchListener = searchListener;
        if (!bluetoothAdapter.isDiscovering()) {
            // A cancel still pending from an earlier search must not end this one early.
            mHandler.removeCallbacks(cancelDiscovery);
            mHandler.postDelayed(cancelDiscovery, millisecond);
            bluetoothAdapter.startDiscovery();
        }
    }

    private final Runnable cancelDiscovery = new Runnable() {
        @Override
        public void run() {
            bluetoothAdapter.cancelDiscovery();
        }
    };

    /**
     * Returns a list of currently paired devices.
     *
     * @return A list of currently paired devices.
     */
    public List<BluetoothDevice> getBondedDevices() {
        // Copied into a new list, so the caller may change it without touching the adapter's set.
        return new ArrayList<>(bluetoothAdapter.getBondedDevices());
    }

    /**
     * 接收蓝牙搜索和状态变化的广播。
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                // A null action throws here and is caught and printed below; other actions are
                // ignored.
                switch (action) {
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                        searchListener.onStateChange(SearchState.START);
                        break;
                    case BluetoothDevice.ACTION_FOUND:
                        BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (bd == null || searchListener == null) {
                            return;
                        }
                        // getType() needs API 18, so on older releases every found device is
                        // passed on; from 18 up, devices that are only BLE are dropped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            //蓝牙类型
                            int type = bd.getType();
                            //经典蓝牙或双模
                            if (type != BluetoothDevice.DEVICE_TYPE_CLASSIC && type != BluetoothDevice.DEVICE_TYPE_DUAL) {
                                return;
                            }
                        }


                        searchListener.onResult(bd);
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        searchListener.onStateChange(SearchState.FINISH);
                        break;
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        // Missing extras default to 0, which matches neither case, and the
                        // TURNING_ON and TURNING_OFF states are also ignored.
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (state) {
                            case BluetoothAdapter.STATE_ON:
                                if (mBluetoothStateListener != null) {
                                    mBluetoothStateListener.callback(true);
                                }
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                if (mBluetoothStateListener != null) {
                                    mBluetoothStateListener.callback(false);
                                }
                                break;
                        }
                        break;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    };


    /**
     * After this, neither search results nor Bluetooth state changes reach the listeners.
     */
    public void release() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
    }

    private Context mContext;


    private void registerBluetoothReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(receiver, filter);
    }


    /**
     * Given the current printer, which may be null, and the application context; returning null
     * makes print() report that no printer is connected.
     */
    public abstract BillCodePrint<T> createPrinter(ZTOPrinter printer, Context mContext);

    /**
     * Written both from connect threads and from the main thread, with no lock.
     */
    private ZTOPrinter printer;


    public DeviceInfo getDeviceInfo() {
        return printer != null ? printer.getDevice() : null;
    }


    /**
     * Waits up to 5000 ms, and the field is cleared only when disConnect() returns normally; after
     * an exception the printer stays set.
     */
    public void disConnect() {
        try {
            printer.disConnect(5000);
            printer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断当前是否连接打印机
     *
     * @return true -已有打印机
     */
    public boolean getConnectStatus() {
        // connect() sets the field before the link exists, so this is already true while a
        // connection is still in progress.
        return printer != null;
    }

    /**
     * Discovery is stopped first because a running scan slows connections, and results reach the
     * listener on the main thread.
     */
    public void connect(final BluetoothDevice device, final int overTime, final ConnectListener listener) {
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // The printer class is chosen from the device name; callbacks are registered through
        // init() before connecting.
        // The printer connected before is let go first, so its link does not stay open.
        if (printer != null) {
            disConnect();
        }
        printer = PrinterFactory.getPrinter(device, mContext);
        // The thread and the callbacks work on this printer, whatever the field holds later.
        final ZTOPrinter connecting = printer;

        printer.init(new com.brivitro.printer.listener.ConnectListener() {
            @Override
            public void onError(final int errCode, final String errMsg) {
                // Cleared before the listener is notified, so getConnectStatus() already reads
                // false inside onError; a printer replaced since then is kept.
                if (printer == connecting) {
                    printer = null;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(errCode, errMsg);
                    }
                });
            }

            @Override
            public void onSuccess(DeviceInfo deviceInfo) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(true);
                    }
                });
            }
        });
        // The blocking connect, bounded by overTime, runs on its own thread, so the caller is
        // never blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connecting.connect(device, overTime);
                } catch (final Exception e) {
                    // Thrown exceptions reach the listener as error code 0, and the printer that
                    // failed is cleared.
                    e.printStackTrace();
                    if (printer == connecting) {
                        printer = null;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onError(0, e != null ? e.getMessage() : "链接出错");
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Unlike the device overload, every listener call here is guarded against a null listener.
     */
    public void connect(final String deviceName, final String mac, final int overTime, final ConnectListener listener) {

        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        // Same flow as the device overload, except the class comes from deviceName and the link is
        // made by MAC address.
        // The printer connected before is let go first, so its link does not stay open.
        if (printer != null) {
            disConnect();
        }
        printer = PrinterFactory.getPrinter(deviceName, mContext);
        // The thread and the callbacks work on this printer, whatever the field holds later.
        final ZTOPrinter connecting = printer;

        printer.init(new com.brivitro.printer.listener.ConnectListener() {
            @Override
            public void onError(final int errCode, final String errMsg) {
                if (printer == connecting) {
                    printer = null;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onError(errCode, errMsg);
                    }
                });

            }

            @Override
            public void onSuccess(DeviceInfo deviceInfo) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onSuccess(true);
                    }
                });
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connecting.connect(mac, overTime);
                } catch (final Exception e) {
                    e.printStackTrace();
                    if (printer == connecting) {
                        printer = null;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onError(0, e != null ? e.getMessage() : "链接出错");
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * createPrinter() runs on the caller's thread with the printer as it is now, and a null result
     * is reported at once on that thread with index 0. Otherwise items print in list order on the
     * worker, each with its position, so a three-item list calls print with indices 0, 1 and 2,
     * and the batch waits behind any earlier enable or print work.
     */
    public void print(final List<T> list, final int overTime, final PrintResultListener callBack) {
        final BillCodePrint<T> billCode = createPrinter(printer, mContext);
        if (billCode == null) {
            callBack.onResult(false, "没有连接打印机", 0);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {

                    billCode.print(list.get(i), overTime, callBack, i);
                }
            }
        });
    }


    /**
     * @return 是否支持ble
     */
    public boolean isSupportBle() {
        // Asks the package manager only, so the answer does not depend on whether Bluetooth is on.
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }


    /**
     * 设置蓝牙状态监听
     *
     * @param bluetoothStateListener 监听
     */
    public void setBluetoothStateListener(BluetoothStateListener bluetoothStateListener) {
        this.mBluetoothStateListener = bluetoothStateListener;
    }

    public BluetoothStateListener getBluetoothStateListener() {
        return mBluetoothStateListener;
    }
}
