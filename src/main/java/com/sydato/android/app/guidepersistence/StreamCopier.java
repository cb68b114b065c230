/*
 * Copies one input stream to one output stream while reporting byte progress and allowing
 * cancellation. Once cancel is called, the input wrapper reports end of stream, so
 * IOUtils.copyLarge stops normally and copy then throws CancelException. The output wrapper counts
 * bytes after each write and calls onProgress. Subclasses override onStarted and onProgress to
 * observe a copy.
 */
package com.sydato.android.app.guidepersistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopier {

    public static class CopyFailedException extends RuntimeException {

        public CopyFailedException(Throwable throwable) {
            super(throwable);
        }

    }

    public static class CopyInfo {

        public final InputStream in;
        public final OutputStream out;
        /**
         * Expected length, handed to onStarted before any bytes move.
         */
        public final int size;

        public void close() {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

        public CopyInfo(InputStream in, OutputStream out, int size) {
            this.in = in;
            this.out = out;
            this.size = size;
        }
    }

    public static class CancelException extends RuntimeException {}

    private boolean cancelled = false;
    private final CopyInfo info;
    private final DownloadIn in;
    private final DownloadOut out;

    public StreamCopier(CopyInfo info) {
        this.info = info;
        this.in = new DownloadIn(info.in);
        this.out = new DownloadOut(info.out);
    }

    /**
     * Calls onStarted, copies until end of input or cancel, and turns an IO error into
     * CopyFailedException. A cancel that lands after the last read still throws CancelException,
     * since the flag is checked after the copy.
     */
    public void copy() {
        onStarted(info.size);

        copy(in, out);

        if (isCancelled()) {
            throw new CancelException();
        }
    }

    /**
     * Only sets the flag; the copy stops at its next read.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void onStarted(int size) {}

    protected void onProgress(int progress) {}

    private void copy(DownloadIn in, DownloadOut out) {
        try {
            IOUtils.copyLarge(in, out);
        } catch (IOException e) {
            throw new CopyFailedException(e);
        }
    }

    private class DownloadIn extends CountingInputStream {

        public DownloadIn(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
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

        /**
         * Running byte total, passed to onProgress after every write. Example: writes of 4096 then
         * 1000 bytes report 4096, then 5096.
         */
        private int total = 0;

        public DownloadOut(OutputStream out) {
            super(out);
        }

        @Override
        protected void afterWrite(int n) throws IOException {
            super.afterWrite(n);

            total += n;

            onProgress(total);
        }

    }

}
