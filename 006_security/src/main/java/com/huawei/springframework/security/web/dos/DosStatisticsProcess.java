/*
 * Decides for each request whether it may proceed. It fetches the caller's TokenBucket from the
 * repository and throws DosStatisticsException when the IP is marked illegal or no token is left.
 * Both filters turn that exception into a denial.
 */
package com.huawei.springframework.security.web.dos;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DosStatisticsProcess {

    private static final Logger LOG = LoggerFactory.getLogger(DosStatisticsProcess.class);

    private DosConfig config = null;

    private DosStatisticsRepository repository = new HttpSessoionDosStatisticsRepository();

    public DosStatisticsProcess(DosStatisticsRepository repository, final DosConfig config) {
        this.repository = repository;
        this.config = config;
    }

    public void doStatistics(HttpServletRequest request) throws DosStatisticsException {
        TokenBucket bucket = repository.getStatistics(request, config);

        // The white-list check comes first. A white-listed request skips the illegal-IP check and
        // consumes no token.
        if (bucket.judgeInWhiteIpList()) {
            LOG.debug("[WSF-Core] Request Ip in white list.");
        } else if (bucket.judgeIllegalIpList()) {
            throw new DosStatisticsException("Request Ip illegal.");
        } else if (!bucket.hasToken()) {
            throw new DosStatisticsException("Request rate too high.");
        }
    }
}
