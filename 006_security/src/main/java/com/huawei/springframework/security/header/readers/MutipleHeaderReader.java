package com.huawei.springframework.security.header.readers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Combine More than one HeaderReader into one Class
 *
 */
public class MutipleHeaderReader implements HeaderReader {
    /**
     * The HeaderReaders combined in this class
     *
     */
    private HeaderReader[] readers = null;

    /**
     * Constructor with a HeaderReader array as args.
     *
     * @param readers HeaderReader array
     */
    public MutipleHeaderReader(HeaderReader[] readers) {
        if (readers != null) {
            this.readers = new HeaderReader[readers.length];
            System.arraycopy(readers, 0, this.readers, 0, readers.length);
        }
    }

    @Override
    public void readHeader(HttpServletRequest request, HttpServletResponse response) {
        if (readers != null) {
            for (HeaderReader reader : readers) {
                reader.readHeader(request, response);
            }
        }
    }
}
