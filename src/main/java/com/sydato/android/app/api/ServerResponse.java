package com.sydato.android.app.api;

/**
 * Anything that comes across the wire should implement this interface
 */
public interface ServerResponse {
    /**
     * Every payload from the server exposes its server clock value and result code this way.
     */
    public long getServerTime();
    public int getCode();
}
