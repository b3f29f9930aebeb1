package com.huawei.springframework.security.header.readers;

import com.huawei.springframework.security.web.access.DefaultAccessDeniedHandlerImpl;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.web.filter.OncePerRequestFilter;

public final class HeaderReaderFilter extends OncePerRequestFilter {
    /**
     * When a request is found to be rejected, this {@link AccessDeniedHandler} is
     * called.
     */
    private AccessDeniedHandler accessDeniedHandler = new DefaultAccessDeniedHandlerImpl();

    /**
     * The actual HeaderReader that will be used to check the header.
     *
     * @see HeaderReader
     */
    private HeaderReader reader = null;

    /**
     * The constructor of HeaderReaderFilter. HeaderReader can not be null!
     *
     * @param headerReader The actual HeaderReader that will be used to check the header.
     * @exception IllegalArgumentException if the argument is null
     */
    public HeaderReaderFilter(HeaderReader headerReader) {
        if (headerReader == null) {
            throw new IllegalArgumentException("The HeaderReader is null for constructing HeaderReaderFilter.");
        } else {
            this.reader = headerReader;
        }
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
            FilterChain filterChain) throws ServletException, IOException {
        try {
            reader.readHeader(request, response);
            filterChain.doFilter(request, response);
        } catch (BadHeaderException ex) {
            accessDeniedHandler.handle(request, response, ex);
        }
    }

    /**
     * Set the AccessDeniedHandler which will handle exceptions that are thrown by a
     * HeaderReader.
     *
     * @param accessDeniedHandler accessDeniedHandler
     */
    public void setAccessDeniedHandler(AccessDeniedHandler accessDeniedHandler) {
        this.accessDeniedHandler = accessDeniedHandler;
    }
}
