/*
 * Wraps a request so its body can be read more than once. The constructor drains the original
 * input stream into a byte array, capped by the configured inputStreamMaxSize. Each later
 * getInputStream or getReader call builds a new stream over those bytes. The charset comes from
 * the request, falls back to UTF-8, and is shared by getBody and getReader. The wrapper must be
 * built before anything else reads the original stream, since this consumes it.
 */
package com.huawei.security.validator.filter;

import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.util.StreamUtil;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads the request body once (up to the configured inputStreamMaxSize) so the validator can check it,
 * and serves the same bytes again to the rest of the chain.
 */
public class FilterHttpServletRequest extends HttpServletRequestWrapper {
    /**
     * Holds the whole body in memory, so its size is bounded only by the maximum passed to
     * StreamUtil.readBytes.
     */
    private final byte[] body;

    private final Charset charset;

    /**
     * 构造函数，读取请求体
     *
     * @param request 请求
     * @throws IOException 读取失败
     * @throws ParseRequestDataException 请求体超过配置的大小
     */
    public FilterHttpServletRequest(HttpServletRequest request) throws IOException, ParseRequestDataException {
        super(request);
        String encoding = request.getCharacterEncoding();
        // An absent or unsupported encoding name falls back to UTF-8 instead of failing in
        // Charset.forName.
        charset = encoding == null || !Charset.isSupported(encoding) ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        long maxSize = FileCache.getInstance().getCommonConfigsBean().getInputStreamMaxSize();
        body = StreamUtil.readBytes(request.getInputStream(), maxSize);
    }

    /**
     * 获取请求体文本
     *
     * @return body
     */
    public String getBody() {
        return new String(body, charset);
    }

    @Override
    public ServletInputStream getInputStream() {
        // Each call gets its own stream starting at byte 0, so separate readers never share a read
        // position.
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                // The stream counts as finished once the in-memory bytes are exhausted; isReady
                // can always return true because no read ever waits on I/O.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Only blocking reads are offered, so registering a non-blocking listener is
                // refused.
                throw new UnsupportedOperationException("setReadListener");
            }

            @Override
            public int read() {
                return in.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // getReader wraps a new input stream each time, decoding with the same charset that
        // getBody uses.
        return new BufferedReader(new InputStreamReader(getInputStream(), charset));
    }
}
