/*
 * Contract for where per-client TokenBucket state lives. The implementations here key it by HTTP
 * session or by client IP, and DosPrecautionFilter.init selects one.
 */
package com.huawei.springframework.security.web.dos;

import jakarta.servlet.http.HttpServletRequest;

public interface DosStatisticsRepository {

	TokenBucket getStatistics(HttpServletRequest request, DosConfig dosConfig) throws DosStatisticsException;

	void removeStatistics(HttpServletRequest request, TokenBucket statics) throws DosStatisticsException;

	void saveStatistics(HttpServletRequest request, TokenBucket statistics) throws DosStatisticsException;
}
