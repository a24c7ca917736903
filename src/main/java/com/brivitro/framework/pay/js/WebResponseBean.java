/*
 * Envelope that Gson serializes for the web page. It holds a status flag, a result res of type T,
 * an error and the event name that echoes the JavaScript call.
 */
package com.brivitro.framework.pay.js;

import com.google.gson.Gson;

public class WebResponseBean<T> {

    private boolean status;
    private T res;
    public WebErrorBean error;
    private String event;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setRes(T res) {
        this.res = res;
    }

    public WebResponseBean success() {
        status = true;
        return this;
    }

    public WebResponseBean success(T res) {
        status = true;
        this.res = res;
        return this;
    }

    /**
     * Replaces any earlier error and leaves res as it was.
     */
    public WebResponseBean fail(String status, String message) {
        this.status = false;
        this.error = new WebErrorBean(status, message);
        return this;
    }


    /**
     * The answer depends only on whether error is set, not on the status flag.
     */
    public boolean hasFail() {
        return error != null;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
