/*
 * A payment request as Gson parses it: type selects the SDK, and url carries the payload specific
 * to that SDK.
 */
package com.brivitro.framework.pay;

public class Payment {

    public static final int TYPE_WECHAT = 2;

    public static final int TYPE_ALI = 1;

    /**
     * @see Payment#TYPE_WECHAT
     * @see Payment#TYPE_ALI
     */
    private int type;

    private String url;

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
