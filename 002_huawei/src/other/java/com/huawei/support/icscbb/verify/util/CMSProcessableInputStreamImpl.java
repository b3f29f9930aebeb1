package com.huawei.support.icscbb.verify.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;

/**
 * CMSProcessable类型的输入流实现，用于cms验签时输入流数据，替代原字节数组数据
 */

public class CMSProcessableInputStreamImpl implements CMSProcessable {
    private InputStream input;
    private long startIndex;
    private long endIndex;
    private boolean used = false;

    private static final int BUFFER_SIZE = 30 * 1024; // 每次从输入流中读取 30 KB 数据

    /**
     * @param input 输入流
     * @param startIndex 开始下标
     * @param endIndex 结束下标
     */
    public CMSProcessableInputStreamImpl(InputStream input, long startIndex, long endIndex) {
        this.input = input;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * 截取指定部分输入流数据并写入输出流
     * @param inStr 输入流
     * @param startIndex 开始下标
     * @param endIndex 结束下标
     * @param outStr 输出流
     * @return 截取的数据长度
     * @throws IOException
     */
    private long pipeLimitedOffset(InputStream inStr, long startIndex, long endIndex, OutputStream outStr)
            throws IOException, CMSException {
        // An end index past the end of the stream is caught by the length check in write. An end
        // index just before the start index is an empty range.
        if (startIndex > endIndex + 1 || startIndex < 0) {
            throw new CMSException("index of input stream invalid, pls check startIndex and endIndex");
        }
        long total = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        // The end index is inclusive. For example, start 10 and end 19 copy 10 bytes.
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
        // Reads full buffers until the remainder fits in one. The final read asks for at most the
        // remainder, so no byte past endIndex is written.
        while ((limit - total) > buffer.length) {
            /* 剩余待读取长度 大于 缓冲区长度
             * 读取到-1表示读取完成
             */
            if ((numRead = inStr.read(buffer, 0, buffer.length)) == -1) {
                return total;
            }
            total += numRead; // 计数已读取数据长度
            outStr.write(buffer, 0, numRead); // 将数据写入输出流
        }
        // 读取到-1表示读取完成
        while (total < limit) {
            if ((numRead = inStr.read(buffer, 0, (int)(limit - total))) == -1) {
                return total;
            }
            outStr.write(buffer, 0, numRead);
            total += numRead;
        }
        return total;
    }

    /**
     * 将 输入流数据写入输出流
     * 此方法必须实现，该方法实现了 从输入流到输出流的传递
     * @param out 输出流
     */
    @Override
    public void write(OutputStream out) throws IOException, CMSException {
        checkSingleUsage();
        long len = pipeLimitedOffset(input, startIndex, endIndex, out);
        // A short read, including an early end of stream, is reported as an error.
        if (len != (endIndex - startIndex + 1)) {
            throw new IOException("CMSProcessableInputStreamImpl error, len = " + len);
        }
    }

    /**
     * 获取内容。
     * BouncyCastle对应的输入类型：byte[]，InputStream，File，CMSProcessable。
     * @return 内容
     */
    @Override
    public Object getContent() {
        checkSingleUsage();
        return input;
    }

    /**
     * 单用方法防止多次调用{@link #write}，再次调用抛出 {@link IllegalStateException}  <br>
     * 此处用于保证输入流的状态，如果多次读取，则无法读取到真正的输入流数据
     */
    private synchronized void checkSingleUsage() {
        if (used) {
            throw new IllegalStateException("CMSProcessableInputStreamImpl can only be used once");
        }
        // 使用后标识已使用
        used = true;
    }
}
