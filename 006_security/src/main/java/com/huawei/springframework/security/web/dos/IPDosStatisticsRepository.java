/*
 * Counts requests per client IP, resolved through RequestAddressUtils from the configured headers,
 * gateway list and white list. Buckets live in an ExpiryDateMap sized by clearTime and maxSize. If
 * IP resolution throws IllegalArgumentException, a fresh unstored bucket is returned instead. It
 * is flagged white-listed or illegal by the exception message, so DosStatisticsProcess admits or
 * refuses the request. saveStatistics is empty because stored buckets are changed in place.
 */
package com.huawei.springframework.security.web.dos;

import com.huawei.springframework.security.web.util.ExpiryDateMap;
import com.huawei.springframework.security.web.util.RequestAddressUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 根据配置，基于IP信息统计访问量
 *
 */
public class IPDosStatisticsRepository implements DosStatisticsRepository {

    /**
     * Declared as ConcurrentHashMap but built as an ExpiryDateMap in the constructor.
     */
    private final ConcurrentHashMap<String, TokenBucket> repository;

    private List<String> ipGatewayList;

    private List<String> ipWhiteList;

    private List<String> headerValues;

    private final Object lock = new Object();

    public IPDosStatisticsRepository(List<String> ipGatewayList, List<String> ipWhiteList, List<String> headerValues,
                                    Integer clearTime, int maxSize) {
        this.headerValues = headerValues;
        this.ipGatewayList = ipGatewayList;
        this.ipWhiteList = ipWhiteList;
        // clearTime is in milliseconds and maxSize bounds the entry count, both as validated by
        // DosPrecautionFilter.
        this.repository = new ExpiryDateMap<String, TokenBucket>(clearTime, maxSize);
    }

    @Override
    public TokenBucket getStatistics(HttpServletRequest httpServletRequest, DosConfig dosConfig)
            throws DosStatisticsException {

        TokenBucket tokenBucket;
        try {
            // IP resolution failures are mapped to a flagged bucket rather than propagated.
            tokenBucket = getTokenBucket(httpServletRequest, dosConfig);
        } catch (IllegalArgumentException e) {
            tokenBucket = markTokenBucketStatus(dosConfig, e);
        }
        return tokenBucket;
    }

    // 从请求获取请求地址
    private TokenBucket getTokenBucket(HttpServletRequest httpServletRequest, DosConfig dosConfig) {
        // May throw IllegalArgumentException, which getStatistics handles.
        String clientIp = RequestAddressUtils.getClientIP(httpServletRequest, headerValues, ipGatewayList, ipWhiteList);
        TokenBucket tokenBucket = repository.get(clientIp);
        if (tokenBucket == null) {
            synchronized (lock) {
                // A bucket is built even when another thread has already stored one. putIfAbsent
                // keeps whichever arrived first, and re-reading returns that stored bucket.
                tokenBucket = new TokenBucket(dosConfig);
                repository.putIfAbsent(clientIp, tokenBucket);
                tokenBucket = repository.get(clientIp);
            }
        }
        return tokenBucket;
    }

    // 标识令牌桶对应的IP状态
    private TokenBucket markTokenBucketStatus(DosConfig dosConfig, IllegalArgumentException e) {
        TokenBucket tokenBucket = new TokenBucket(dosConfig);
        if ("whiteListIp".equals(e.getMessage())) {
            tokenBucket.fillWhiteIpList(true);
        }
        if ("illegalIp".equals(e.getMessage())) {
            tokenBucket.fillIllegalIpList(true);
        }
        return tokenBucket;
    }

    @Override
    public void removeStatistics(HttpServletRequest httpServletRequest, TokenBucket tokenBucket)
            throws DosStatisticsException {
        // The tokenBucket argument is not used; the entry is found again by client IP.
        try {
            String clientIp = RequestAddressUtils.getClientIP(httpServletRequest, headerValues, ipGatewayList,
                    ipWhiteList);
            TokenBucket bucket = repository.get(clientIp);
            if (bucket == null) {
                // Not caught by the IllegalArgumentException handler below, so it reaches the
                // caller unchanged.
                throw new DosStatisticsException("[WSF-Core] Fail to remove TokenBucket.");
            }
            repository.remove(clientIp);
        } catch (IllegalArgumentException e) {
            // Any IP resolution failure is rethrown with this fixed message.
            throw new IllegalArgumentException("[WSF-Core] Fail to get ipv4 form request.");
        }
    }

    @Override
    public void saveStatistics(HttpServletRequest httpServletRequest, TokenBucket tokenBucket)
            throws DosStatisticsException {

    }
}
