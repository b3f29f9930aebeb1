package com.huawei.support.icscbb.verify.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;

/**
 * 输入流实现类
 */
public class CMSProcessableInputStreamImpl implements CMSProcessable {

    /**
     * The copy buffer is 0x7800 = 30720 bytes.
     */
    private static final int BUFFER_SIZE = 0x7800;

    private InputStream input;

    private long startIndex;

    private long endIndex;

    private boolean used = false;

    /**
     * @param input
     *            src input stream
     * @param startIndex
     *            the start index (inclusive) of input stream
     * @param endIndex
     *            the end index (inclusive) of input stream
     */
    public CMSProcessableInputStreamImpl(InputStream input, long startIndex, long endIndex) {
        this.input = input;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    private long pipeLimitedOffset(InputStream inStr, long startIndex, long endIndex, OutputStream outStr)
            throws IOException, CMSException {
        // An end index past the end of the stream is caught by the length check in write. An end
        // index just before the start index is an empty range.
        if (startIndex > endIndex + 1 || startIndex < 0) {
            throw new CMSException("index of input stream invalid, pls check startIndex and endIndex");
        }

        long total = 0;
        byte[] bs = new byte[BUFFER_SIZE];
        // Both ends are inclusive. For example, startIndex 10 and endIndex 19 give a limit of 10
        // bytes.
        long limit = endIndex - startIndex + 1;
        long skipLen = 0;
        // A short skip is retried until the start index or the end of the stream is reached.
        while (skipLen < startIndex) {
            long skipped = inStr.skip(startIndex - skipLen);
            if (skipped <= 0) {
                if (inStr.read() == -1) {
                    break;
                }
                skipped = 1;
            }
            skipLen += skipped;
        }
        if (skipLen != startIndex) {
            throw new CMSException("src input stream skip startIndex length error");
        }
        int numRead = 0;

        // Full buffers are read only while more than one buffer remains, so the final request is
        // at most one buffer and the int cast cannot overflow.
        while (limit - total > bs.length) {
            if ((numRead = inStr.read(bs, 0, bs.length)) == -1) {
                return total;
            }
            total += numRead;
            outStr.write(bs, 0, numRead);
        }

        // Short reads are repeated until the limit or the end of the stream is reached.
        while (total < limit) {
            if ((numRead = inStr.read(bs, 0, (int) (limit - total))) == -1) {
                return total;
            }
            outStr.write(bs, 0, numRead);
            total += numRead;
        }
        return total;
    }

    @Override
    public void write(OutputStream out) throws IOException, CMSException {
        // The stream can be consumed only once. Either write or getContent uses up the instance,
        // and any later call to either throws IllegalStateException.
        checkSingleUsage();
        long len = pipeLimitedOffset(input, startIndex, endIndex, out);
        if (len != (endIndex - startIndex + 1)) {
            throw new IOException("CMSProcessableInputStreamImpl error, len = " + len);
        }
    }

    @Override
    public Object getContent() {
        checkSingleUsage();
        return input;
    }

    /**
     * Synchronized so that two threads cannot both pass the check before used is set.
     */
    private synchronized void checkSingleUsage() {
        if (used) {
            throw new IllegalStateException("CMSProcessableInputStreamImpl can only be used once");
        }
        used = true;
    }
}
