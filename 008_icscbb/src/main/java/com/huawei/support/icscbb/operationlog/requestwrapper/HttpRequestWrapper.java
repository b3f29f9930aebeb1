/*
 * Request wrapper for JSON requests with a positive content length. It reads the whole body once
 * at construction, keeps it as bytes and also as a text request attribute. Later calls for the
 * input stream or reader get the cached bytes. Other requests read from the wrapped stream
 * unchanged.
 */
package com.huawei.support.icscbb.operationlog.requestwrapper;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.operationlog.constant.CommonConstants;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.commons.lang3.Strings;

public class HttpRequestWrapper extends HttpServletRequestWrapper {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HttpRequestWrapper.class);

    private String contentType;

    /**
     * Stays null for non-JSON requests, for empty bodies, or when reading throws; getInputStream
     * then falls back to the original stream.
     */
    private byte[] body = null;

    public HttpRequestWrapper(HttpServletRequest request) {
        super(request);

        contentType = request.getContentType();
        int contentLength = request.getContentLength();

        // body不为空时，仅缓存json请求的body
        if (Strings.CI.contains(request.getContentType(), CommonConstants.CONTENT_TYPE_JSON) && contentLength > 0) {
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(request.getInputStream())) {
                // readNBytes stops at contentLength or at end of stream. A client that sends fewer
                // bytes yields a shorter array, and bytes beyond the declared length are not
                // cached.
                body = bufferedInputStream.readNBytes(contentLength);
                if (body.length > 0) {  //不为空，将byte信息转成字符串，记录在request中
                    // The attribute text is decoded with the platform default charset, while
                    // getReader decodes the cached bytes as UTF-8.
                    request.setAttribute(CommonConstants.BODY_DATA, new String(body, Charset.defaultCharset()));
                }
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "IOException", e);
            }
        }
    }

    @Override
    public BufferedReader getReader() throws IOException {
        return new BufferedReader(new InputStreamReader(this.getInputStream(), "UTF-8"));
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // A fresh stream over the same array is returned on each call, so the cached body can be
        // read any number of times.
        if (Strings.CI.contains(contentType, CommonConstants.CONTENT_TYPE_JSON) && this.body != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.body);
            return new RequstInputStream(byteArrayInputStream);
        }
        return super.getInputStream();
    }

    /**
     * ServletInputStream over the cached bytes in which only the blocking read is backed by data.
     */
    private static class RequstInputStream extends ServletInputStream {
        private final ByteArrayInputStream byteArrayInputStream;

        public RequstInputStream(ByteArrayInputStream byteArrayInputStream) {
            this.byteArrayInputStream = byteArrayInputStream;
        }

        @Override
        public boolean isFinished() {
            return false;
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void setReadListener(ReadListener listener) {

        }

        @Override
        public int read() {
            // Returns the next byte as 0 to 255, or -1 once the cached array is exhausted.
            return byteArrayInputStream.read();
        }
    }

}
