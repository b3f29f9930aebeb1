package com.huawei.security.validator.util;

import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;

/**
 * IO stream utility class, for internal use only.
 */
public final class StreamUtil {

    private static final int BUFFER = 512;
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private StreamUtil() {
    }

    /**
     * Read Bytes
     *
     * @param input     The input stream
     * @param byteCount The limit max size
     * @return The array
     * @throws IOException  IOException
     * @throws ParseRequestDataException ParseRequestDataException
     */
    public static byte[] readBytes(InputStream input, long byteCount) throws IOException,
            ParseRequestDataException {
        // The whole stream is held in memory, bounded by byteCount. copy closes the input.
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            copy(input, output, byteCount);
            return output.toByteArray();
        }
    }

    /**
     * Copy the input stream to the output stream and close both streams.
     *
     * @param input     The input stream
     * @param output    The output stream
     * @param byteCount The limit max size
     * @return The copied size
     * @throws IOException IOException
     * @throws ParseRequestDataException ParseRequestDataException
     */
    public static int copy(InputStream input, OutputStream output, long byteCount) throws IOException,
            ParseRequestDataException {
        // Null streams are rejected before anything is read or closed.
        if (input == null || output == null) {
            LOG.error("[WSF-ParamValidate] The InputStream or OutputStream is null.");
            throw new ParseRequestDataException("The InputStream or OutputStream is null.");
        }

        byte[] buffer = new byte[BUFFER];
        int count = 0;
        int totalSize = 0;
        try {
            // The limit is checked before each write, so the chunk that crosses it is never
            // written. Example: byteCount 1000 with reads of 512 and 512 gives 1024, which throws
            // after only 512 bytes were written. Exactly byteCount bytes is allowed. A limit of 0
            // accepts only an empty stream.
            while ((count = input.read(buffer, 0, BUFFER)) != -1) {
                totalSize += count;
                if (totalSize > byteCount) {
                    LOG.error("[WSF-ParamValidate] InputStream size is lager than maxsize of config.");
                    throw new ParseRequestDataException("InputStream size is lager than maxsize of config.");
                }
                output.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed even on failure, including streams the caller passed in.
            // Close errors are only logged, so an earlier exception still propagates.
            try {
                input.close();
            } catch (IOException ex) {
                LOG.error("[WSF-ParamValidate] Close inputStream error.");
            }
            try {
                output.close();
            } catch (IOException ex) {
                LOG.error("[WSF-ParamValidate] Close outputStream error.");
            }
        }
        return totalSize;
    }
}
