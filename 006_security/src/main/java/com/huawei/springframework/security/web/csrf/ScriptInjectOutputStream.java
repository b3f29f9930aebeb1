/*
 * Wraps a servlet output stream and passes writes, flush and the non-blocking readiness and
 * listener calls straight through. The exception is close, which is ignored so the wrapped stream
 * stays writable after the filter chain returns.
 */
package com.huawei.springframework.security.web.csrf;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;

import java.io.IOException;

class ScriptInjectOutputStream extends ServletOutputStream {
    /**
     * Never closed through this wrapper; every other call reaches it unchanged.
     */
    private final ServletOutputStream stream;

    ScriptInjectOutputStream(ServletOutputStream stream) {
        this.stream = stream;
    }

    @Override
    public void write(int b) throws IOException {
        stream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        stream.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    /**
     * Does nothing, so the script can still be appended after the chain closed the stream.
     */
    @Override
    public void close() {
        // Intentionally left open
    }

    @Override
    public boolean isReady() {
        return stream.isReady();
    }

    @Override
    public void setWriteListener(WriteListener writeListener) {
        stream.setWriteListener(writeListener);
    }
}
