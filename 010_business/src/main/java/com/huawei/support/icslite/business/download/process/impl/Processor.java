/*
 * One step of a post-download chain; returning false stops the chain.
 */
package com.huawei.support.icslite.business.download.process.impl;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;

public interface Processor {

    boolean process(DownloadSingleTaskDto downloadSingleTaskDto);
}
