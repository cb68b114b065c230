/*
 * Copies an input stream into an output stream in one blocking call and reports the running byte
 * total to a listener after every write. The input is wrapped so that cancel() makes every later
 * read return end of stream, which ends the copy loop as if the source were exhausted. The output
 * is wrapped so that each completed write updates the total and fires the callback.
 */
package com.sydato.android.app.guide.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.io.output.CountingOutputStream;

public class Download {
    private final DownloadIn in;
    private final DownloadOut out;

    /**
     * The default no-op listener means download() can run without setListener() ever being called.
     */
    private Listener listener = new Listener() {
        @Override
        public void onBytesRead(int total) {
            /* noop */
        }
    };

    public Download(InputStream in, OutputStream out) {
        this.in = new DownloadIn(in);
        this.out = new DownloadOut(out);
    }

    /**
     * This returns normally after cancel(), so the caller cannot tell a cancelled copy from a
     * finished one by the outcome alone.
     */
    public void download() throws IOException {
        IOUtils.copyLarge(in, out);
    }

    public void cancel() {
        in.cancel();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private class DownloadIn extends CountingInputStream {
        private boolean cancelled = false;

        public DownloadIn(InputStream in) {
            super(in);
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public int read() throws IOException {
            // Returning -1 reports end of stream, so the copy stops at the next read once the flag
            // is set.
            return cancelled ? -1 : super.read();
        }

        @Override
        public int read(byte[] bts) throws IOException {
            return cancelled ? -1 : super.read(bts);
        }

        @Override
        public int read(byte[] bts, int off, int len) throws IOException {
            return cancelled ? -1 : super.read(bts, off, len);
        }
    }

    private class DownloadOut extends CountingOutputStream {
        private int total = 0;

        public DownloadOut(OutputStream out) {
            super(out);
        }

        @Override
        protected void afterWrite(int n) throws IOException {
            super.afterWrite(n);
            // n is the byte count of the write just finished, so writes of 4096 and then 1000
            // bytes report 4096 and then 5096.
            total += n;
            listener.onBytesRead(total);
        }
    }

    public interface Listener {
        void onBytesRead(int total);
    }
}
