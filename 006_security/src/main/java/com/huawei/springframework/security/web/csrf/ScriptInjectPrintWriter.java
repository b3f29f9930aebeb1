package com.huawei.springframework.security.web.csrf;

import java.io.PrintWriter;
import java.io.Writer;

class ScriptInjectPrintWriter extends PrintWriter {
    ScriptInjectPrintWriter(Writer writer) {
        super(writer);
    }

    /**
     * Does nothing, so the writer stays open until closeWriter() is called.
     */
    @Override
    public void close() {
        // Intentionally left open
    }

    /**
     * Actually closes the underlying writer.
     */
    public void closeWriter() {
        // This is the only way to close the underlying writer, because close() leaves it open.
        super.close();
    }
}
