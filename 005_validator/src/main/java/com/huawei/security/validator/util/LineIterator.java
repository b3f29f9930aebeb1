package com.huawei.security.validator.util;

import com.huawei.security.validator.exception.NullReaderException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

/**
 * line iterator
 */
public class LineIterator implements Closeable {
    /**
     * buffer reader
     */
    private final BufferedReader bufferReader;

    /**
     * cached line
     */
    private String cachedLineStr;

    /**
     * is complete reading
     */
    private boolean isFinished;

    /**
     * constructor
     *
     * @param reader the Reader of source, may not be null
     */
    public LineIterator(Reader reader) throws NullReaderException {
        if (reader == null) {
            throw new NullReaderException("Reader can not be null, please check the reader");
        }

        // An existing BufferedReader is used directly; either way, closing the iterator closes the
        // given reader.
        if (reader instanceof BufferedReader) {
            bufferReader = (BufferedReader) reader;
        } else {
            bufferReader = new BufferedReader(reader);
        }
    }

    /**
     * has Next
     *
     * @return is has Next
     */
    public boolean hasNext() {
        // A line read by hasNext is cached, so repeated hasNext calls do not consume lines.
        if (cachedLineStr != null) {
            return true;
        } else if (isFinished) {
            return false;
        } else {
            try {
                String line = bufferReader.readLine();
                if (line == null) {
                    isFinished = true;
                    return false;
                } else {
                    cachedLineStr = line;
                    return true;
                }
            } catch (IOException exception) {
                // On a read failure the reader is closed first, and any close failure is attached
                // to the IOException as suppressed; afterwards hasNext returns false.
                LineIterator.closeQuietly(this, exception::addSuppressed);
                NullReaderException readException = new NullReaderException("readLine occur error");
                readException.initCause(exception);
                throw readException;
            }
        }
    }

    /**
     * next
     *
     * @return next line String
     */
    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException("Iterator hasn't more lines");
        } else {
            String currentLineStr = cachedLineStr;
            // Clearing the cache makes the next hasNext read a fresh line.
            cachedLineStr = null;
            return currentLineStr;
        }
    }

    /**
     * close
     *
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void close() throws IOException {
        // Marking the iterator finished stops hasNext from reading the closed reader.
        isFinished = true;
        cachedLineStr = null;
        bufferReader.close();
    }

    /**
     * closeQuietly, closes a Closeable unconditionally (not throwing an IOException)
     *
     * @param closeable the object to close, may be null or already closed
     * @param consumer consume IO Exception
     */
    public static void closeQuietly(Closeable closeable, Consumer<IOException> consumer) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // With a null consumer, a close failure is dropped.
                if (consumer != null) {
                    consumer.accept(e);
                }
            }
        }
    }
}
