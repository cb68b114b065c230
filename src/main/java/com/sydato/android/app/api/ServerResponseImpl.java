/*
 * Plain concrete ServerResponse for replies. The decoder fills server_time and code, and the
 * setters let code build or adjust one directly.
 */
package com.sydato.android.app.api;

import com.google.gson.annotations.SerializedName;

public class ServerResponseImpl implements ServerResponse {
    @SerializedName("server_time")
    private long serverTime;
    private int code;

    @Override
    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
