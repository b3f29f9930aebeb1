/*
 * Per-client token bucket. It holds up to maxTokenNum tokens, from hits, and refills linearly over
 * period milliseconds. hasToken refills by the time elapsed since the last call and then takes one
 * token under a lock. It also carries white-list and illegal-IP flags set by
 * IPDosStatisticsRepository. It is Serializable so it can sit in an HTTP session.
 */
package com.huawei.springframework.security.web.dos;

import com.huawei.springframework.security.web.util.SerializeLock;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenBucket implements Serializable {
    private static final long serialVersionUID = 1567868875894230569L;

    private static final Logger LOG = LoggerFactory.getLogger(TokenBucket.class);

    /**
     * Non-transient, so the lock is serialized together with the bucket.
     */
    private final SerializeLock lockObj = new SerializeLock();

    private int count;

    private boolean isWhiteList = false;

    private boolean illegalIp = false;

    private Long lastUpdateTime;

    private int maxTokenNum = 10;

    private int period = 10000;

    public TokenBucket(final DosConfig conf) {
        this.setMaxTokenNum(conf.getHits());
        this.setPeriod(conf.getPeriod());
        // A new bucket starts full.
        count = maxTokenNum;
        lastUpdateTime = System.currentTimeMillis();
    }

    public boolean hasToken() {
        synchronized (lockObj) {
            long interval = System.currentTimeMillis() - lastUpdateTime;
            lastUpdateTime = System.currentTimeMillis();
            if (interval > 0) {
                // Integer division drops the fraction. With 10 tokens per 10000 ms and 2500 ms
                // elapsed, 2500*10/10000 = 2.5, so 2 tokens are added.
                long addTokenNum = interval * maxTokenNum / period;
                // Capped so idle time never stores more than maxTokenNum tokens.
                if (count + addTokenNum > maxTokenNum) {
                    count = maxTokenNum;
                } else {
                    count += (int) addTokenNum;
                }
            }
            // Returns false without changing count when the bucket is empty, which makes
            // DosStatisticsProcess refuse the request.
            if (count > 0) {
                count = count - 1;
                return true;
            }
            return false;
        }
    }

    /**
     * Null, empty, non-numeric, zero or negative hits all keep the default of 10.
     */
    private void setMaxTokenNum(final String hits) {
        try {
            int result = Integer.parseInt(hits);
            if (result > 0) {
                maxTokenNum = result;
            } else {
                LOG.info("[WSF-Core] The parameter hits config error, Use the default value: {}.", maxTokenNum);
            }
        } catch (NumberFormatException ex) {
            LOG.info("[WSF-Core] The parameter hits config error, Use the default value: {}.", maxTokenNum);
        }
    }

    private void setPeriod(final String period) {
        try {
            int result = Integer.parseInt(period);
            if (result > 0) {
                // Seconds become milliseconds, so "3" gives 3000. Invalid input keeps 10000.
                this.period = result * 1000;
            } else {
                LOG.info("[WSF-Core] The parameter period config error, Use the default value: {}.", this.period);
            }
        } catch (NumberFormatException ex) {
            LOG.info("[WSF-Core] The parameter period config error, Use the default value: {}.", this.period);
        }
    }

    public boolean judgeInWhiteIpList() {
        return isWhiteList;
    }

    public void fillWhiteIpList(boolean whiteList) {
        isWhiteList = whiteList;
    }

    public boolean judgeIllegalIpList() {
        return illegalIp;
    }

    public void fillIllegalIpList(boolean illegalIp) {
        this.illegalIp = illegalIp;
    }
}
