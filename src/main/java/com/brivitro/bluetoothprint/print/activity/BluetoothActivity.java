/*
 * Screen for choosing a Bluetooth printer: it lists remembered (bound) devices and devices found
 * by a search, and connects to the one the user taps. Taps, permission grants and Bluetooth-enable
 * results all become Handler messages. The handler turns Bluetooth on if needed, shows a blocking
 * dialog and asks the BluetoothManager singleton to connect. Connection callbacks update the view
 * model's LiveData lists, whose observers push the data into the two adapters, and the bound list
 * is persisted through DataManager after each change. When the screen is started with a non-empty
 * link4print extra, the first successful connection closes it with RESULT_OK.
 */
package com.brivitro.bluetoothprint.print.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brivitro.bluetoothprint.R;
import com.brivitro.bluetoothprint.databinding.BluetoothActivityBinding;
import com.brivitro.bluetoothprint.print.BindedAdapter;
import com.brivitro.bluetoothprint.print.UnBindedAdapter;
import com.brivitro.bluetoothprint.print.manager.BluetoothManager;
import com.brivitro.bluetoothprint.print.model.BlueToothInfo;
import com.brivitro.bluetoothprint.print.utils.BluetoothUtil;
import com.brivitro.bluetoothprint.print.utils.RecycleViewDivider;
import com.brivitro.bluetoothprint.print.viewmodel.BlueToothViewModel;
import com.brivitro.bluetoothprint.templete.listener.OnPrinterConnectListener;
import com.brivitro.framework.dialog.ZTPDialog;
import com.brivitro.framework.store.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BluetoothActivity extends  BluetoothBaseActivity<BluetoothActivityBinding, BlueToothViewModel>{
    /**
     * Message codes for the handler that also serve as openBluetooth request codes, so
     * onActivityResult can tell which action was waiting for Bluetooth.
     */
    private static final int INIT_CONNECTION = 1;
    private static final int BIND_CONNECTION = 2;
    private static final int UNBIND_CONNECTION = 3;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    RxPermissions rxPermissions;
    UnBindedAdapter unBindAdapter;
    BindedAdapter bindedAdapter;

    /**
     * conDialog is non-null exactly while the connecting dialog is up; deleteDialog holds the last
     * confirmation dialog built by isDeleteShowDialog.
     */
    ZTPDialog conDialog, deleteDialog;

    /**
     * Set from the link4print extra; a non-empty value means the caller wants this screen closed
     * with RESULT_OK after a successful connection.
     */
    String link4Print = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /***切换国际化语言开始**/
        String lang = getIntent().getStringExtra("lang");
        // Applied before super.onCreate so the new configuration is already in place when the base
        // class's setup loads resources.
        changeAppLanguage(lang);
        super.onCreate(savedInstanceState);
        /***切换国际化语言结束**/
    }

    /**
     * 国际化切换语言
     */
    private void changeAppLanguage(String tag) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Matching is by substring and is checked in order: a tag containing "vi" selects
        // Vietnamese, one containing "th" selects Thai, and null or anything else falls back to
        // Locale.CHINA.
        if (tag != null && tag.contains("vi")) {
            //设置应用语言类型
            configuration.setLocale(new Locale("vi", "VN"));
        } else if (tag != null && tag.contains("th")) {
            configuration.locale = new Locale("th", "TH");
        } else {
            configuration.locale = Locale.CHINA;
        }
        // updateConfiguration changes this Resources instance in place, so strings loaded
        // afterwards come from the chosen locale.
        resources.updateConfiguration(configuration, displayMetrics);
    }
    @Override
    protected void initView() {
        // DataManager must be initialised before dataBindView reads the saved bound list and
        // before saveData writes to it.
        DataManager.getInstance().init(this,"DbName");
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.white)
                .autoDarkModeEnable(true).titleBarMarginTop(mDataBinding.toolBar).init();

        // Both lists use the same row layout; each adapter decides which of the row's controls are
        // visible and clickable.
        unBindAdapter = new UnBindedAdapter(R.layout.item_bluetooth);
        mDataBinding.unbind.setLayoutManager(new LinearLayoutManager(this));
        mDataBinding.unbind.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL,
                BluetoothUtil.dp2px(1), getResources().getColor(android.R.color.transparent)));
        mDataBinding.unbind.setAdapter(unBindAdapter);
        bindedAdapter = new BindedAdapter(R.layout.item_bluetooth);
        mDataBinding.binded.setLayoutManager(new LinearLayoutManager(this));
        mDataBinding.binded.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL,
                BluetoothUtil.dp2px(1), getResources().getColor(android.R.color.transparent)));
        mDataBinding.binded.setAdapter(bindedAdapter);

    }

    @Override
    protected void setListener() {
        mDataBinding.llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSearching may still hold null, so it is checked before unboxing. The same
                // button cancels a running search or starts the permission-then-connect flow.
                if (mViewModel.isSearching.getValue()!=null&&mViewModel.isSearching.getValue()) {
                    mViewModel.cancelSearch();
                } else {
                    checkPermission();
                }
            }
        });

        mDataBinding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        unBindAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Pairing is handed to the handler with the row position boxed in obj, which
                // UNBIND_CONNECTION unboxes to index into unBindList; setting isSearching to false
                // flips the search bar to idle at once.
                if (view.getId()==R.id.tv_pair){
                    Message message = Message.obtain();
                    message.what = UNBIND_CONNECTION;
                    message.obj = position;
                    mHandler.sendMessage(message);
                    mViewModel.isSearching.setValue(false);
                }
            }
        });
        bindedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId()==R.id.item_blue){
                    Log.i("zxa","setOnItemChildClickListener");
                    // Connect only when nothing is connected or the tapped row's address differs
                    // from the connected device's. Tapping the device that is already connected
                    // just shows the connected toast.
                    if (!BluetoothManager.getInstance(BluetoothActivity.this).isConnect()||
                            !BluetoothManager.getInstance(BluetoothActivity.this).getmBlueToothInfo().getAddress().equals(mViewModel.bindedList.getValue().get(position).getAddress())) {
                        Message message = Message.obtain();
                        message.what = BIND_CONNECTION;
                        message.obj = position;
                        mHandler.sendMessage(message);
                        mViewModel.isSearching.setValue(false);
                    }else
                        mViewModel.mToastMessage.setValue(getString(R.string.connected));
                }
                // Removing a bound device takes it out of bindedList and persists the list. It is
                // then put at the front of unBindList unless isContains finds it there already,
                // and a null unBindList is replaced by a new one-element list. Any exception, such
                // as a stale position, ends in the failure toast.
                if (view.getId() == R.id.iv_delete){
                    try {
                        List<BlueToothInfo> value = mViewModel.bindedList.getValue();
                        BlueToothInfo info = value.remove(position);
                        mViewModel.bindedList.setValue(value);
                        saveData(value);
                        List<BlueToothInfo> unBindValue = mViewModel.unBindList.getValue();
                        if (unBindValue!=null&&!mViewModel.isContains(unBindValue, info)){
                            unBindValue.add(0,info);
                            mViewModel.unBindList.setValue(unBindValue);
                        }else if (unBindValue==null) {
                            List<BlueToothInfo> list = new ArrayList<>();
                            list.add(info);
                            mViewModel.unBindList.setValue(list);
                        }
                        mViewModel.mToastMessage.setValue(getString(R.string.unbind_success));
                    }catch (Exception e){
                        mViewModel.mToastMessage.setValue(getString(R.string.unbind_fail));
                        deleteDialog.dismiss();
                    }
                }
            }
        });


    }

    /**
     * 判断是否需要结束界面并且返回数据
     */
    private void isNeedFinish(){
        // link4Print is cleared before finishing so that later success callbacks do not set the
        // result again.
        if (!TextUtils.isEmpty(link4Print)){
            link4Print = "";
            setResult(RESULT_OK);
            finish();
        }
    }

    private void saveData(List<BlueToothInfo> list){
        // Persists the view model's current bindedList value under the manager's shared key; every
        // caller sets bindedList to the list it passes before calling.
        DataManager.getInstance().putObject(BluetoothManager.KEY_BLUETOOTH_SHARE_NAME_ALL, mViewModel.bindedList.getValue());
    }

    @Override
    protected void dataBindView() {
        // Built without a Looper argument, so it takes the looper of the thread running
        // dataBindView, and handleMessage runs there. Each case first checks that Bluetooth is on;
        // if it is not, openBluetooth is called with the case's own code as the request code.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case INIT_CONNECTION:
                        Log.i("zxa","sssss");
                        if (!BluetoothManager.getInstance(BluetoothActivity.this).isOpen()) {
                            BluetoothManager.openBluetooth(BluetoothActivity.this,INIT_CONNECTION);
                        } else {
                            // This connectToDevice overload gets no device. On error the screen
                            // falls back to a new search, clearing unBindList first so only newly
                            // found devices are listed.
                            showConnectDialog();
                            BluetoothManager.getInstance(BluetoothActivity.this).connectToDevice(BluetoothActivity.this, new OnPrinterConnectListener() {
                                @Override
                                public void onError(final int msg) {
                                    // Callbacks are wrapped in runOnUiThread because they call
                                    // LiveData.setValue and touch dialogs and toasts, which need
                                    // the main thread whichever thread the manager calls back on.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissConnectDialog();
                                            Toast.makeText(BluetoothActivity.this, R.string.device_searching, Toast.LENGTH_LONG).show();
                                            mViewModel.isSearching.setValue(true);
                                            mViewModel.unBindList.setValue(null);
                                            mViewModel.searchDevices(BluetoothActivity.this);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(BluetoothActivity.this, R.string.connect_success,Toast.LENGTH_SHORT ).show();
                                            dismissConnectDialog();
                                            // Redraws the bound rows so the connected device's
                                            // bound label and hidden delete icon match the new
                                            // connection.
                                            bindedAdapter.notifyDataSetChanged();
                                            isNeedFinish();
                                        }
                                    });
                                }
                            });
                        }
                        break;
                    case BIND_CONNECTION:
                        if (!BluetoothManager.getInstance(BluetoothActivity.this).isOpen()) {
                            BluetoothManager.openBluetooth(BluetoothActivity.this,BIND_CONNECTION);
                        } else {
                            // Any running search is cancelled before connecting. The position is
                            // the boxed Integer the click listener put in obj, and the device is
                            // read now so the callbacks can use it later.
                            mViewModel.cancelSearch();
                            final int position = (int)msg.obj;
                            final BlueToothInfo blueToothInfo = mViewModel.bindedList.getValue().get(position);
                            showConnectDialog();
                            BluetoothManager.getInstance(BluetoothActivity.this).connectToDevice(blueToothInfo, BluetoothActivity.this, new OnPrinterConnectListener() {
                                @Override
                                public void onError(final int msg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissConnectDialog();
                                            Toast.makeText(BluetoothActivity.this,msg,  Toast.LENGTH_SHORT).show();

                                        }
                                    });
                                }

                                @Override
                                public void onSuccess() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissConnectDialog();
                                            Toast.makeText(BluetoothActivity.this, R.string.connect_success,Toast.LENGTH_SHORT ).show();
                                            // Moves the connected device to the top. For [A, B, C]
                                            // and position 2, removing C and inserting it at 0
                                            // gives [C, A, B], which is then persisted.
                                            List<BlueToothInfo> value = mViewModel.bindedList.getValue();
                                            value.remove(position);
                                            value.add(0,blueToothInfo);
                                            mViewModel.bindedList.setValue(value);
                                            saveData(mViewModel.bindedList.getValue());
                                            isNeedFinish();
                                        }
                                    });
                                }
                            });
                        }
                        break;
                    case UNBIND_CONNECTION:
                        if (!BluetoothManager.getInstance(BluetoothActivity.this).isOpen()) {
                            BluetoothManager.openBluetooth(BluetoothActivity.this,UNBIND_CONNECTION);
                            break;
                        }
                        mViewModel.cancelSearch();
                        final int index = (int)msg.obj;
                        // Read by index now, while the position still matches the list the user
                        // saw.
                        final BlueToothInfo info = mViewModel.unBindList.getValue().get(index);
                        showConnectDialog();
                        BluetoothManager.getInstance(BluetoothActivity.this).connectToDevice(info, BluetoothActivity.this, new OnPrinterConnectListener() {
                            @Override
                            public void onError(final int msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissConnectDialog();
                                        Toast.makeText(BluetoothActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissConnectDialog();
                                        Toast.makeText(BluetoothActivity.this, R.string.connect_success, Toast.LENGTH_SHORT).show();
                                        // Moves the device between lists: it is removed from
                                        // unBindList by equals rather than by index and inserted
                                        // at the front of bindedList. Only the bound list is
                                        // persisted.
                                        List<BlueToothInfo> value = mViewModel.unBindList.getValue();
                                        value.remove(info);
                                        List<BlueToothInfo> bindedValue = mViewModel.bindedList.getValue();
                                        bindedValue.add(0,info);
                                        mViewModel.unBindList.setValue(value);
                                        mViewModel.bindedList.setValue(bindedValue);
                                        saveData(bindedValue);
                                        isNeedFinish();
                                    }
                                });

                            }
                        });
                        break;
                }
            }
        };
        // Read here so that isNeedFinish can see it on the first successful connection.
        link4Print = getIntent().getStringExtra("link4print");
        // Saved bound devices. The currently connected device is moved or added to the front below
        // before the list is published.
        List<BlueToothInfo> list = DataManager.getInstance().getList(BluetoothManager.KEY_BLUETOOTH_SHARE_NAME_ALL, BlueToothInfo.class);
        mViewModel.isSearching.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean searching) {
                Log.i("zxa","aboolean:"+searching);
                if (searching) {
                    mDataBinding.proSearch.setVisibility(View.VISIBLE);
                    mDataBinding.proSearch.setEnabled(true);
                    mDataBinding.ivSearch.setVisibility(View.GONE);
                    mDataBinding.tvSearch.setText(R.string.cancel_search);
                } else {
                    mDataBinding.proSearch.setVisibility(View.GONE);
                    mDataBinding.ivSearch.setVisibility(View.VISIBLE);
                    mDataBinding.tvSearch.setText(R.string.to_search);
                }
            }
        });
        // Set after the observer is attached so the search bar starts in its idle state.
        mViewModel.isSearching.setValue(false);
        mViewModel.unBindList.observe(this, new Observer<List<BlueToothInfo>>() {
            @Override
            public void onChanged(List<BlueToothInfo> blueToothInfos) {
                unBindAdapter.setNewData(blueToothInfos);
            }
        });

        mViewModel.bindedList.observe(this, new Observer<List<BlueToothInfo>>() {
            @Override
            public void onChanged(List<BlueToothInfo> blueToothInfos) {
                // The paired-devices header is hidden when there is nothing to list.
                if (blueToothInfos==null || blueToothInfos.size()==0)
                    mDataBinding.tvPaired.setVisibility(View.GONE);
                else
                    mDataBinding.tvPaired.setVisibility(View.VISIBLE);
                bindedAdapter.setNewData(blueToothInfos);
            }
        });

        mViewModel.mToastMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                toastShort(message);
            }
        });

        boolean isExist = false;

        if (BluetoothManager.getInstance(this).isConnect()) {
            BlueToothInfo blueToothInfo=BluetoothManager.getInstance(this).getmBlueToothInfo();
            // The loop breaks right after the list is modified; continuing to iterate over a
            // fail-fast list such as ArrayList after remove and add would throw
            // ConcurrentModificationException.
            for(BlueToothInfo info:list){
                if (info.getAddress().equals(blueToothInfo.getAddress())){
                    list.remove(info);
                    list.add(0,info);
                    isExist=true;
                    break;
                }
            }
            // A connected device missing from storage is added at the front of the shown list; it
            // is persisted only on the next saveData.
            if (!isExist)
                list.add(0,blueToothInfo);
        }


        mViewModel.bindedList.setValue(list);
        rxPermissions = new RxPermissions(this);
        // Called last because the permission subscriber posts to mHandler, which is created at the
        // top of this method.
        checkPermission();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only INIT_CONNECTION is replayed, and as an empty message. The BIND and
        // UNBIND cases unbox obj as an int, so they cannot be resent without a position.
        if (requestCode == INIT_CONNECTION && BluetoothManager.getInstance(this).isOpen()) {
            // The bound rows are redrawn before the connection attempt is replayed.
            bindedAdapter.notifyDataSetChanged();
            mHandler.sendEmptyMessage(requestCode);
        }
    }


    /**
     * RxPermissions emits true only when all four permissions are granted. Only then does
     * INIT_CONNECTION start a connection attempt; a denial does nothing.
     */
    public void checkPermission() {
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
        ).subscribe(granted -> {
            if (granted)
                mHandler.sendEmptyMessage(INIT_CONNECTION);
        });
    }

    /**
     * Builds a confirmation dialog that removes the bound device at position, moving it to
     * unBindList the same way the delete icon handler does. Returns early while a previous dialog
     * is still visible, so repeated taps do not stack dialogs.
     */
    public void isDeleteShowDialog(final int position) {
        if(deleteDialog!=null && deleteDialog.isVisible()) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_bluetooth_delete, null);
        view.findViewById(R.id.dialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    List<BlueToothInfo> value = mViewModel.bindedList.getValue();
                    BlueToothInfo info = value.remove(position);
                    mViewModel.bindedList.setValue(value);
                    saveData(value);
                    List<BlueToothInfo> unBindValue = mViewModel.unBindList.getValue();
                    if (unBindValue != null && !mViewModel.isContains(unBindValue, info)) {
                        unBindValue.add(0, info);
                        mViewModel.unBindList.setValue(unBindValue);
                    } else if (unBindValue == null) {
                        List<BlueToothInfo> list = new ArrayList<>();
                        list.add(info);
                        mViewModel.unBindList.setValue(list);
                    }
                } catch (Exception e) {
                    mViewModel.mToastMessage.setValue(getString(R.string.unbind_fail));
                    deleteDialog.dismiss();
                }
                deleteDialog.dismiss();
            }
        });
        view.findViewById(R.id.dialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog = new ZTPDialog.Builder(this)
                .setDialogView(view)
                .setScreenWidthP(0.85f)
                .setGravity(Gravity.CENTER)
                .setWindowBackgroundP(0.5f)
                .show();
    }

    /**
     * 关闭链接弹框
     */
    private synchronized void dismissConnectDialog(){
        // Synchronized with showConnectDialog; clearing the field lets the next show build a new
        // dialog.
        if(conDialog!=null) {
            conDialog.dismiss();
            conDialog=null;
        }
    }

    /**
     * 显示蓝牙链接弹框
     */
    public synchronized void showConnectDialog() {
        // Returns when a dialog is already up, so overlapping connection attempts share one
        // dialog. The dialog ignores back presses and outside taps, so it is closed through
        // dismissConnectDialog.
        if(conDialog!=null) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_connecting, null);
        conDialog=new ZTPDialog.Builder(this)
                .setDialogView(view)
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setScreenWidthP(1)
                .setCancelableOutSide(false)
                .show();
    }

    @Override
    protected int getViewId() {
        // Layout resource handed to the base activity for this screen.
        return R.layout.bluetooth_activity;
    }

    @Override
    protected void onDestroy() {
        // Drops queued connection messages so that none is handled after the screen is gone, then
        // releases the view model before the base teardown.
        mHandler.removeCallbacksAndMessages(null);
        mViewModel.release();
        super.onDestroy();
    }
}
