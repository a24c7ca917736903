/*
 * Binds one remembered printer per row of the bound-devices list. Each row shows the device name,
 * or its address when the name is null, and marks whether it is the device the manager is
 * currently connected to.
 */
package com.brivitro.bluetoothprint.print;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivitro.bluetoothprint.R;
import com.brivitro.bluetoothprint.print.manager.BluetoothManager;
import com.brivitro.bluetoothprint.print.model.BlueToothInfo;

public class BindedAdapter extends BaseQuickAdapter<BlueToothInfo, BaseViewHolder> {
    private BlueToothInfo mBlueToothInfo;
    private boolean isCurrentDevice=false;
    public BindedAdapter(int layoutResId){
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, BlueToothInfo item) {
        helper.setText(R.id.tv_name,item.getName()!=null?item.getName():item.getAddress());
        // The field is shared by all rows, so it is reset for each row; otherwise a row drawn
        // after the connected one would inherit its marker. The connected row shows the bound
        // label and hides delete, and every other row shows delete.
        isCurrentDevice=false;
        if (BluetoothManager.getInstance(null).isConnect()){
            mBlueToothInfo = BluetoothManager.getInstance(null).getmBlueToothInfo();
            isCurrentDevice=item.getAddress().equals(mBlueToothInfo.getAddress());
        }

        helper.setGone(R.id.tv_pair,false);
        helper.setGone(R.id.iv_delete,!isCurrentDevice);
        helper.setGone(R.id.tv_binded,isCurrentDevice);
        helper.addOnClickListener(R.id.item_blue,R.id.iv_delete);
    }
}
