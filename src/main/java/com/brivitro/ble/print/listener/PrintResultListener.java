package com.brivitro.ble.print.listener;

/**
 * t is typed only as Object, so implementations must cast it to the data they passed in.
 */
public interface PrintResultListener {
    /**
     * @param success 打印是否成功
     * @param t      需要打印的数据
     * @param status 判单当前打印所处的步骤
     */
    void onResult(boolean success, Object t, int status);
}
