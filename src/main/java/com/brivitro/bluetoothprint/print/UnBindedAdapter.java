/*
 * Binds each found but not yet bound device to a row showing its name, or its address when the
 * name is null. Only the pair button is shown and clickable; the delete icon and bound label stay
 * hidden.
 */
package com.brivitro.bluetoothprint.print;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivitro.bluetoothprint.R;
import com.brivitro.bluetoothprint.print.model.BlueToothInfo;

public class UnBindedAdapter extends BaseQuickAdapter<BlueToothInfo, BaseViewHolder> {
    public UnBindedAdapter(int layoutResId){
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, BlueToothInfo item) {
        helper.setText(R.id.tv_name,item.getName()!=null?item.getName():item.getAddress());
        helper.setGone(R.id.tv_pair,true);
        helper.setGone(R.id.iv_delete,false);
        helper.setGone(R.id.tv_binded,false);
        helper.addOnClickListener(R.id.tv_pair);
    }
}
