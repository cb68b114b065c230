/*
 * Exception types thrown by ConnectionApiImpl, separated so callers can retry network failures and
 * reuse an existing server record.
 */
package com.sydato.android.app.connection.request;

import com.sydato.android.app.api.connection.ConnectionSync;

public class Error extends RuntimeException {

    public static class Network extends Error {}
    public static class Unrecoverable extends Error {}

    public static class AlreadyExists extends Error {

        /**
         * The server's ConnectionSync for the record that already exists.
         */
        private final ConnectionSync sync;

        public AlreadyExists(ConnectionSync sync) {
            this.sync = sync;
        }

        public ConnectionSync getSync() {
            return sync;
        }
    }

}
