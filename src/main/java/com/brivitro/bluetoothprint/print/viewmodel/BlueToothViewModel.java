/*
 * Runs Bluetooth device discovery and publishes the devices it finds through LiveData.
 * searchDevices stores the context, stops any discovery already running, registers the receiver
 * and then starts discovery. The receiver turns each found device into a BlueToothInfo and appends
 * it to unBindList, unless bindedList or unBindList already holds its address. It sets isSearching
 * to false when discovery finishes. release stops discovery and unregisters the receiver from the
 * stored context, so it pairs with an earlier searchDevices call.
 */
package com.brivitro.bluetoothprint.print.viewmodel;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitro.bluetoothprint.print.manager.BluetoothManager;
import com.brivitro.bluetoothprint.print.model.BlueToothInfo;

import java.util.ArrayList;
import java.util.List;

public class BlueToothViewModel extends ViewModel {

    public MutableLiveData<String> mToastMessage = new MutableLiveData<>();
    public MutableLiveData<String> mLoge = new MutableLiveData<>();
    public MutableLiveData<String> mLogi = new MutableLiveData<>();

    public MutableLiveData<List<BlueToothInfo>> unBindList = new MutableLiveData<>();
    public MutableLiveData<List<BlueToothInfo>> bindedList = new MutableLiveData<>();
    public MutableLiveData<Boolean> isSearching = new MutableLiveData<>();
    private Context mContext;

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothManager mBluetoothManager;

    public BlueToothViewModel() {
    }

    /**
     * State-change broadcasts are registered too, but they match no branch in onReceive and are
     * ignored.
     */
    private void initIntentFilter(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        ProgressDialog progressDialog = null;

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("action", "action:" + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 找到设备
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i("actionzzzzzz", "device:" + device.getName() + "address:" + device.getAddress());
                // BluetoothDevice.getType exists only from API 18. Below that level every found
                // device is kept; from API 18 on, low-energy-only devices are dropped and only
                // classic or dual-mode devices are listed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC && device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
                        return;
                    }
                }
                BlueToothInfo bluetoothInfo = new BlueToothInfo();
                bluetoothInfo.setAddress(device.getAddress());
                bluetoothInfo.setName(device.getName());
                List<BlueToothInfo> observerList = unBindList.getValue();
                List<BlueToothInfo> bindList = bindedList.getValue();
                Log.i("zxaaaa", "device:" + device.getName() + "address:" + device.getAddress());
                // A device already listed as bound never appears in the unbound list.
                if (bindList != null && isContains(bindList, bluetoothInfo)) {//已绑定列表中已经包含该蓝牙设备
                    return;
                }
                // The same list instance is changed and set again so observers are notified. A
                // device found twice, say one address reported by two broadcasts, lands in the
                // else branch with a non-null list and is skipped.
                if (observerList != null && !isContains(observerList, bluetoothInfo)) {
                    observerList.add(bluetoothInfo);
                    unBindList.setValue(observerList);
                } else {
                    // The first device found creates the list.
                    if (observerList == null) {
                        observerList = new ArrayList<>();
                        observerList.add(bluetoothInfo);
                        unBindList.setValue(observerList);
                    }
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // 开始搜索时无需处理
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                System.out.println("设备搜索完毕");
                isSearching.setValue(false);
            }
        }
    };

    public void cancelSearch() {
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Clearing mContext after unregistering makes a second release skip the unregister call.
     */
    public void release() {
        Log.i("zxa", "release");
        cancelSearch();
        if (mContext != null && receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        mContext = null;
    }

    /**
     * Devices are matched by address only, so a device whose name changes still counts as present.
     * An empty list gives false.
     */
    public boolean isContains(List<BlueToothInfo> blueToothInfos, BlueToothInfo bean) {
        boolean isContain = false;
        for (BlueToothInfo alreadyExistBlueToothInfo : blueToothInfos) {
            if (alreadyExistBlueToothInfo.getAddress().equals(bean.getAddress())) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Any running discovery is cancelled first, so each call restarts the search.
     */
    public void searchDevices(Context context) {
        mBluetoothManager = BluetoothManager.getInstance(context);
        mContext = context;
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        initIntentFilter(context);
        bluetoothAdapter.startDiscovery();
    }
}
