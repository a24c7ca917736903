/*
 * Result payload placed in WebResponseBean.res. Gson serializes its private status and message,
 * and an int status is stored as text, so 200 becomes "200".
 */
package com.brivitro.framework.pay.js;

public class WebResponse {

    private String status;
    private String message;

    public WebResponse(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public WebResponse(int status, String message) {
        this.status = status + "";
        this.message = message;
    }
}
