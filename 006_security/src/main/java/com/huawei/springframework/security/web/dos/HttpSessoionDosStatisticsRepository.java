/*
 * Keeps one TokenBucket per HTTP session under a fixed attribute name. getStatistics creates the
 * session and the bucket on first use. saveStatistics does nothing, because the bucket is changed
 * in place inside the session. removeStatistics deletes the attribute and throws when there is
 * nothing to delete.
 */
package com.huawei.springframework.security.web.dos;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpSessoionDosStatisticsRepository implements DosStatisticsRepository {

    private static final Logger LOG = LoggerFactory.getLogger(HttpSessoionDosStatisticsRepository.class);

    private static final String DOS_STATISTICS_SESSION_KEY = "DOS_STATISTICS_SESSION_KEY";

    /**
     * One lock per repository instance, shared by all sessions, guarding only bucket creation.
     */
    private final Object lock = new Object();

    /**
     * Returns null for a null attribute or any non-TokenBucket value. The caller then creates a
     * fresh bucket.
     */
    public static <T> TokenBucket getTokenBucket(final T bucket) {
        TokenBucket tokenbucket = null;
        if (bucket instanceof TokenBucket) {
            tokenbucket = (TokenBucket) bucket;
        }
        return tokenbucket;
    }

    @Override
    public TokenBucket getStatistics(final HttpServletRequest request, final DosConfig config)
            throws DosStatisticsException {
        // Creates a session when none exists, so every request has a bucket to charge.
        HttpSession session = request.getSession(true);
        TokenBucket bucket = getTokenBucket(session.getAttribute(DOS_STATISTICS_SESSION_KEY));
        if (bucket == null) {
            synchronized (lock) {
                // Re-reading under the lock keeps two concurrent first requests in one session
                // from each storing a separate bucket.
                bucket = getTokenBucket(session.getAttribute(DOS_STATISTICS_SESSION_KEY));
                if (bucket == null) {
                    bucket = new TokenBucket(config);
                    session.setAttribute(DOS_STATISTICS_SESSION_KEY, bucket);
                }
            }
        }
        return bucket;
    }

    @Override
    public void saveStatistics(HttpServletRequest request, TokenBucket statistics) throws DosStatisticsException {
        // nothing to do
    }

    @Override
    public void removeStatistics(HttpServletRequest request, TokenBucket statistics) throws DosStatisticsException {
        // Passing false avoids creating a session just to remove from it. A missing session or
        // attribute is reported as a DosStatisticsException.
        HttpSession session = request.getSession(false);
        if (session != null) {
            if (session.getAttribute(DOS_STATISTICS_SESSION_KEY) != null) {
                session.removeAttribute(DOS_STATISTICS_SESSION_KEY);
            } else {
                LOG.error("[WSF-Core] Fail to remove TokenBucket, because TokenBucket object dose not exist.");
                throw new DosStatisticsException("Fail to remove TokenBucket.");
            }
        } else {
            LOG.error("[WSF-Core] Fail to remove TokenBucket, because session and TokenBucket object do not exist.");
            throw new DosStatisticsException("Fail to remove TokenBucket.");
        }
    }

}
