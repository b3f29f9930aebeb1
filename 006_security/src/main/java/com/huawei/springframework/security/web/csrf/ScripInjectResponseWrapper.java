/*
 * Wraps a servlet response so that Content-Length never reaches the underlying response through
 * this wrapper's header and length setters. The value is recorded in contentLen and setContentLen
 * instead, and every other header passes through. Output is handed out as a
 * ScriptInjectOutputStream or a ScriptInjectPrintWriter, each created once around the real stream
 * or writer and then reused. useWriter records which of the two was requested last, so a caller
 * can later read the length, whether one was set, and which output was used.
 */
package com.huawei.springframework.security.web.csrf;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.io.IOException;
import java.io.PrintWriter;

class ScripInjectResponseWrapper extends HttpServletResponseWrapper {
    private static final String CONTENT_LENGTH = "Content-Length";
    private long contentLen = 0L;
    private boolean setContentLen = false;
    private ScriptInjectOutputStream stream = null;
    private boolean useWriter = false;
    private ScriptInjectPrintWriter writer = null;

    ScripInjectResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public void addHeader(String name, String value) {
        if (name.equalsIgnoreCase(CONTENT_LENGTH)) {
            // Header names compare case-insensitively; a non-numeric value makes Long.parseLong
            // throw NumberFormatException before anything is recorded.
            this.contentLen = Long.parseLong(value);
            this.setContentLen = true;
        } else {
            super.addHeader(name, value);
        }
    }

    @Override
    public void addIntHeader(String name, int value) {
        if (name.equalsIgnoreCase(CONTENT_LENGTH)) {
            this.contentLen = value;
            this.setContentLen = true;
        } else {
            super.addIntHeader(name, value);
        }
    }

    public long getContentLength() {
        return contentLen;
    }

    @Override
    public void setContentLength(int length) {
        this.contentLen = length;
        this.setContentLen = true;
    }

    @Override
    public ScriptInjectOutputStream getOutputStream() throws IOException {
        // Whichever of getOutputStream or getWriter ran last decides useWriter; for example,
        // calling getWriter and then getOutputStream leaves it false.
        useWriter = false;
        if (stream == null) {
            stream = new ScriptInjectOutputStream(super.getOutputStream());
        }

        return stream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        useWriter = true;
        if (writer == null) {
            writer = new ScriptInjectPrintWriter(super.getWriter());
        }

        return writer;
    }

    public boolean isSetContentLength() {
        return setContentLen;
    }

    public boolean isUseWriter() {
        return useWriter;
    }

    public void setUseWriter(boolean useWriter) {
        this.useWriter = useWriter;
    }

    @Override
    public void setContentLengthLong(long length) {
        this.contentLen = length;
        this.setContentLen = true;
    }

    @Override
    public void setHeader(String name, String value) {
        if (name.equalsIgnoreCase(CONTENT_LENGTH)) {
            this.contentLen = Long.parseLong(value);
            this.setContentLen = true;
        } else {
            super.setHeader(name, value);
        }
    }

    @Override
    public void setIntHeader(String name, int value) {
        if (name.equalsIgnoreCase(CONTENT_LENGTH)) {
            this.contentLen = value;
            this.setContentLen = true;
        } else {
            super.setIntHeader(name, value);
        }
    }
}
